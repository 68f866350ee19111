/*
 * Reads region data from a prebuilt database named region.db, handed out by AssetsDatabaseManager,
 * not from the helper-managed chat database. Regions live in table def with id, name, level and
 * fullname columns, and table link holds fromid and toid pairs per level. The handle is fetched
 * once in the constructor and kept in the field for every query until close() is called; the
 * queries close their cursors but never the database.
 */
package com.lordenor.db.oper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordenor.db.AssetsDatabaseManager;
import com.lordenor.model.City;
import com.lordenor.model.link;
import com.lordenor.search.entity.Area;

import java.util.ArrayList;
import java.util.List;

public class CityOper {
    private SQLiteDatabase database;

    public CityOper(Context context){
        // The manager is initialised with the context before it is fetched; every later query uses
        // the handle stored by the next lines.
        AssetsDatabaseManager.initManager(context);
        AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
        database = mg.getDatabase("region.db");
    }

    public City findById(String id){
        try {
            Cursor cursor = database.rawQuery("select * from def where id=?", new String[]{id.toString()});
            // Only the first matching row is read; null is returned when no row matches or when
            // the query throws, after the stack trace is printed.
            if (cursor.moveToFirst()) {
                String cityId = cursor.getString(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String levelStr = cursor.getString(cursor.getColumnIndex("level"));
                String fullName = cursor.getString(cursor.getColumnIndex("fullname"));
                cursor.close();
                return new City(cityId, name, levelStr, fullName);
            }
            cursor.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    public List<City> findByLevel(String level){
        List<City> cities = new ArrayList<City>();
        Cursor cursor = database.rawQuery("select * from def where level=?", new String[] { level.toString() });
        while (cursor.moveToNext()) {
            String cityId = cursor.getString(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String levelStr = cursor.getString(cursor.getColumnIndex("level"));
            String fullName = cursor.getString(cursor.getColumnIndex("fullname"));

            // Each region name is also printed to standard output.
            System.out.println(name);
            cities.add(new City(cityId,name,levelStr,fullName));
        }
        cursor.close();

        return cities;

    }

    /**
     * Overload that returns link rows, not cities: every fromid, toid and level triple whose
     * fromid equals id at the given level.
     */
    public List<link> findByLevel(String id,String level){
        List<link> linkList = new ArrayList<link>();
        Cursor cursor = database.rawQuery("select * from link where level=? and fromid=?", new String[]{level.toString(), id.toString()});
        while (cursor.moveToNext()) {
            String fromId = cursor.getString(cursor.getColumnIndex("fromid"));
            String toId = cursor.getString(cursor.getColumnIndex("toid"));
            String levelStr = cursor.getString(cursor.getColumnIndex("level"));
            linkList.add(new link(fromId, toId, levelStr));
        }
        cursor.close();

        return linkList;
    }

    public List<Area> findByCityCode(String haveCity){
        List<Area> areas = new ArrayList<Area>();
        // A null, empty or "0" code gives an empty list without querying.
        if(haveCity == null || haveCity.equals("") || haveCity.equals("0"))
            return areas;

        String fullname = null;
        try{
            // Drops the last two characters and appends a wildcard, so "110100" becomes "1101%"
            // and matches every level-3 id starting with "1101"; a one-character code makes
            // substring throw, and the outer catch then returns the empty list.
            fullname = haveCity.substring(0, haveCity.length()-2) + "%";
            Cursor cursor = database.rawQuery("select * from def where level=? and id like ?", new String[] {"3", fullname});
            try{
                while(cursor.moveToNext()) {
                    String fullName = cursor.getString(cursor.getColumnIndex("fullname"));
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    Area area = new Area(id, fullName);
                    areas.add(area);
                }


                cursor.close();
            }catch(Exception ex){
                ex.printStackTrace();
            }
            finally{
                // Closes the cursor even when reading a row throws.
                cursor.close();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return areas;
    }

    public List<Area> findAllCity(){
        List<Area> areas = new ArrayList<Area>();
        // Selects every level-2 region plus the level-1 regions whose fullname ends with 市 or
        // starts with 香港 or 澳门, returned as id and fullname pairs.
        Cursor cursor = database.rawQuery("select * from def where level=? or (level=? and (fullname like ? or fullname like ? or fullname like ?))", new String[] {"2", "1", "%市", "香港%", "澳门%"});
        try{
            while(cursor.moveToNext()) {
                String fullName = cursor.getString(cursor.getColumnIndex("fullname"));;
                String id = cursor.getString(cursor.getColumnIndex("id"));
                Area area = new Area(id, fullName);
                areas.add(area);
            }


            cursor.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        finally {
            cursor.close();
        }
        return areas;
    }

    public City findByFullName(String fullname) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from def where fullname=?", new String[]{fullname.toString()});
            // Requires an exact fullname match and reads only the first row; the finally block
            // closes the cursor on the return path too, and null is returned when nothing matches
            // or an exception occurs.
            if (cursor.moveToFirst()) {
                String cityId = cursor.getString(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String levelStr = cursor.getString(cursor.getColumnIndex("level"));
                String city_fullName = cursor.getString(cursor.getColumnIndex("fullname"));

                return new City(cityId, name, levelStr, city_fullName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
        }

        return null;
    }




    public List<City> getScrollData(int offset, int maxResult) {
        List<City> person = new ArrayList<City>();
        // Skips offset rows and returns up to maxResult rows, ordered by the personid column
        // ascending.
        Cursor cursor = database.rawQuery(
                "select * from def order by personid asc limit ?,? ", new String[] {
                        String.valueOf(offset), String.valueOf(maxResult) });
        while (cursor.moveToNext()) {
            String cityId = cursor.getString(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String levelStr = cursor.getString(cursor.getColumnIndex("level"));
            String fullName = cursor.getString(cursor.getColumnIndex("fullname"));

            System.out.println(name);
            person.add(new City(cityId,name,levelStr,fullName));
        }
        cursor.close();
        return person;
    }

    public long getCount() {
        long result = 0;
        // Counts every def row; the query has no parameters, so null is passed as the selection
        // arguments.
        Cursor cursor = database.rawQuery("select count(*) from def", null);
        cursor.moveToFirst();
        result = cursor.getLong(0);
        cursor.close();
        return result;
    }

    public void close() {
        // Checking isOpen makes a second close() call do nothing.
        if (database.isOpen()) {
            database.close();
        }
    }
}
