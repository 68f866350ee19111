/*
 * Static string checks, plus number parsing that returns zero instead of throwing on bad text.
 */
package com.lordenor.common.util;

public class TextUtil {
	/**
	 * 判断该字符串是否为空
	 * 
	 *
	 * @param source
	 * @return
	 */
    public static boolean isEmptyString(String source) {
    	if(source == null || source.length() == 0) {
    		return true;
    	}
        return false;
    }
    
    /**
	 * 判断是否是手机号，为空时返回false
	 * @param numberString
	 * @return
	 */
	public static boolean isPhoneNumber(String numberString){
		// numberString must not be null, because equals is called on it first. A valid number has
		// exactly 11 digits and starts with 13, 14, 15 or 18, so an 11-digit string starting with
		// 17 returns false.
		boolean isNumber=false;
		if(numberString.equals("")  ){
			isNumber=false;
		}else if(numberString.length() != 11){
			isNumber = false;
		} else if(isNumber(numberString)) {
			if(numberString.startsWith("13") || numberString.startsWith("18") ||
					numberString.startsWith("15") || numberString.startsWith("14")) {
				isNumber = true;
			}
		}
		return isNumber;
	}
	
	/**
	 * 判断字符串是否全是数字
	 * true：所有字符都是数字，空字符串也返回true
	 * false：含有非数字的字符
	 * 
	 *
	 * @param numberString
	 * @return
	 */
    public static boolean isNumber(String numberString) {
    	// The * quantifier allows zero digits, which is why the empty string matches.
    	return numberString.matches("^[0-9]*$");
    }
	
	public static float getFloat(String floatString){
		float number=0;
		
		try {
			// Any exception, including one from a null argument, gives 0.
			number = Float.parseFloat(floatString);
		} catch (Exception e) {
			number=0;
		}
		return number;
	}
	
	public static int getInt(String intString) {
		int number = 0;
		try {
			// Spaces are trimmed first, so " 12 " gives 12. Only NumberFormatException is caught,
			// so a null argument throws from trim.
			number = Integer.parseInt(intString.trim());
		} catch (NumberFormatException e) {
			number = 0;
		}
		return number;
	}
	
	public static Double getDouble(String doubleString){
		Double number=0.0;
		
		try {
			// Same fallback as getFloat. The result is boxed but never null.
			number = Double.parseDouble(doubleString);
		} catch (Exception e) {
			number=0.0;
		}
		return number;
	}
	
}
