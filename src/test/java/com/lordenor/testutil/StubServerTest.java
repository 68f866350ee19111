// Test of the backend replacement itself (stubs/server), over real HTTP without the app: the
// envelope, the login's aesstr, paging keys, form / multipart parameters, file serving and the
// answer for an unknown endpoint. Plain JUnit (no Robolectric).
package com.lordenor.testutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.AesLogin;
import stubserver.Json;
import stubserver.Server;

public class StubServerTest {

	private static Server server;

	@BeforeClass
	public static void start() throws Exception {
		server = new Server().start();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	private static byte[] http(String url, String contentType, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			OutputStream o = c.getOutputStream();
			o.write(body);
			o.close();
		}
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return out.toByteArray();
	}

	private static Map<String, Object> post(String endpoint, String... kv) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		byte[] b = http(server.baseUrl() + endpoint, "application/x-www-form-urlencoded; charset=UTF-8",
				sb.toString().getBytes(StandardCharsets.UTF_8));
		return Json.parseObject(new String(b, StandardCharsets.UTF_8));
	}

	private static long rc(Map<String, Object> answer) {
		return ((Number) answer.get("resultCode")).longValue();
	}

	@Test
	public void loginDecryptsAesstrAndChecksThePassword() throws Exception {
		Map<String, Object> ok = post("hairLogin.do", "aesstr", AesLogin.encrypt("13900000001", "123456"), "systype", "android");
		assertEquals(0, rc(ok));
		@SuppressWarnings("unchecked")
		Map<String, Object> user = (Map<String, Object>) ok.get("user");
		assertEquals(3L, user.get("userid"));
		assertEquals("1", user.get("is_fxs"));
		assertEquals(2, rc(post("hairLogin.do", "aesstr", AesLogin.encrypt("13900000001", "654321"))));
		assertEquals(3, rc(post("hairLogin.do", "aesstr", AesLogin.encrypt("13700000000", "123456"))));
		assertEquals(4, rc(post("hairLogin.do", "aesstr", "not a token")));
	}

	@Test
	public void pagedListsCarryAllThreeTotalsAndParameterNamesLoseSpaces() throws Exception {
		Map<String, Object> page = post("getRecommendHairStyleList.do", "pageNo", "2", "pageSize", "1");
		assertEquals(0, rc(page));
		assertEquals(1, ((List<?>) page.get("list")).size());
		assertEquals(page.get("totalcount"), page.get("total"));
		assertEquals(page.get("totalcount"), page.get("totalCount"));
		Map<String, Object> city = post("isOpenCity.do", "cityCode ", "310100");
		assertEquals("1", city.get("isOpenCity"));
	}

	@Test
	public void unknownEndpointAnswersAnEnvelope() throws Exception {
		Map<String, Object> a = post("noSuchThing.do", "x", "1");
		assertEquals(404, rc(a));
		assertNotNull(a.get("message"));
		assertTrue(server.unknownEndpoints().contains("noSuchThing.do"));
	}

	@Test
	public void avatarUploadIsStoredAndServed() throws Exception {
		byte[] png = http(server.fileUrl("media/avatar.png"), null, null);
		Map<String, Object> a = post("updateUserHeadImg.do", "userid", "1", "head_img", Base64.getEncoder().encodeToString(png));
		assertEquals(0, rc(a));
		String url = (String) a.get("head_img");
		assertTrue(url, url.startsWith(server.root() + "files/"));
		assertEquals(png.length, http(url, null, null).length);
	}

	@Test
	public void multipartApplicationIsReadAndReviewed() throws Exception {
		String b = "----test";
		String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"userServiceBaseInfo.huserid\"\r\n\r\n5\r\n"
				+ "--" + b + "\r\nContent-Disposition: form-data; name=\"idImageFile\"; filename=\"id.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\nPNGDATA\r\n--" + b + "--\r\n";
		byte[] r = http(server.baseUrl() + "hairStyleApplyService.do", "multipart/form-data; boundary=" + b,
				body.getBytes(StandardCharsets.UTF_8));
		assertEquals(0, rc(Json.parseObject(new String(r, StandardCharsets.UTF_8))));
		assertEquals("1", post("isApplyComeService.do", "userServiceBaseInfo.huserid", "5").get("is_apply_come_service"));
		assertEquals(2, rc(post("setOpenHairStyleService.do", "userServiceBaseInfo.huserid", "5", "userServiceBaseInfo.is_open_come_service", "1")));
		assertEquals(0, rc(post("adminCheckComeService.do", "huserid", "5", "status", "2")));
		assertEquals(0, rc(post("setOpenHairStyleService.do", "userServiceBaseInfo.huserid", "5", "userServiceBaseInfo.is_open_come_service", "1")));
		assertEquals("1", post("isOpenComeService.do", "userServiceBaseInfo.huserid", "5").get("is_open_come_service"));
	}

	@Test
	public void updateCheckOffersTheSeedApk() throws Exception {
		@SuppressWarnings("unchecked")
		Map<String, Object> v = (Map<String, Object>) post("updateversion.do", "tenantid", "10014", "systype", "android", "apkversion", "1")
				.get("updateversion");
		assertEquals("true", v.get("updateflag"));
		HttpURLConnection c = (HttpURLConnection) new URL((String) v.get("updateurl")).openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(c.getContentLengthLong() > 0);
		c.disconnect();
	}
}
