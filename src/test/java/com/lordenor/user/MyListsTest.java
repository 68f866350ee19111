// The "my" lists behind J33-J35, J52-J55 (my videos, favourites, my works, likes received,
// comments, gifts, someone's videos): what each server list holds for the seed users.
package com.lordenor.user;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MyListsTest extends PeopleTest {

	private static List<Object> list(String endpoint, String key, Object value, String field) {
		Map<String, Object> r = server().call(endpoint, Map.of(key, String.valueOf(value), "giftBean.queryType", "2", "queryType", "6"));
		assertEquals(endpoint, 0L, r.get("resultCode"));
		List<Object> out = new ArrayList<Object>();
		for (Object row : (List<?>) r.get("list")) {
			out.add(((Map<?, ?>) row).get(field));
		}
		assertEquals(endpoint, (long) out.size(), r.get("total"));
		return out;
	}

	@Test
	public void myListsHoldTheUsersOwnRows() {
		assertEquals(List.of(3L), list("getMyVideo.do", "videoBean.user_id", 1, "video_id"));
		assertEquals(List.of(2L), list("getMyVideoCollect.do", "videoBean.user_id", 1, "video_id"));
		assertEquals(List.of(1L), list("getTaVideoList.do", "videoBean.issueUserId", 3, "id"));
		assertEquals(List.of(1L), list("getMyHairStarShow.do", "userid", 3, "id"));
		assertEquals(List.of(3L), list("getMyHairStarShowRelate.do", "userid", 1, "id"));
		assertEquals(List.of(1L), list("getMyStarShowReceivePraise.do", "userid", 3, "starshowid"));
		assertEquals(List.of(2L), list("getMyVideoReceivePraise.do", "videoBean.user_id", 3, "user_id"));
		assertEquals(List.of("好看！"), list("getMyComment.do", "userid", 1, "content"));
		assertEquals(List.of("求同款", "好看！"), list("getToMyComment.do", "userid", 3, "content"));
		assertEquals(List.of("Tony老师"), list("getUserGiftList.do", "giftBean.userid", 1, "nickname"));
		assertEquals(List.of("手艺不错，就是排队久", "剪得很用心，推荐！"), list("getTaCommentList.do", "userid", 3, "content"));
		assertEquals(List.of(), list("getMyVideo.do", "videoBean.user_id", 5, "video_id"));
	}
}
