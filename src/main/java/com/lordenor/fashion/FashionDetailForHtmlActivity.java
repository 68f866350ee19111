package com.lordenor.fashion;

import com.lordenor.home.HtmlActivity;
import com.lordenor.utils.URLUtils;

/**
 * A fashion article given by its int extra "id", shown as the server's article page
 * (informationDetailForHtml.do), the page the other fashion lists open in HtmlActivity.
 */
public class FashionDetailForHtmlActivity extends HtmlActivity {

	@Override
	protected void loadPage(String title, String url) {
		super.loadPage("时尚详情", URLUtils.BASE_URL + URLUtils.INFOMATION_DETAIL_FOR_HTML
				+ "?fashionInformationBean.id=" + getIntent().getIntExtra("id", 0));
	}
}
