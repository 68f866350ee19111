/*
 * Holds the server roots and relative action names (such as hairLogin.do) that the app's HTTP
 * calls are built from. A caller joins a root and an action name, usually through getURL, which
 * puts in front whatever BASE_URL holds at the moment of the call. Three pairs of roots sit side
 * by side, and BASE_URL with BASE_URL_IMAGE pick one pair during class initialization. Because
 * those two are non-final statics, the choice is process-wide shared state, and any assignment to
 * them redirects every later call. The class keeps no other state and needs no other order of
 * calls.
 */
package com.lordenor.utils;

/**
 * Every member is static, so the class is used without creating an instance. Action names here are
 * relative and carry no leading slash. They only become full addresses when appended to a root
 * that ends in "/app/", as each API root in this class does.
 */
public class URLUtils {
	// 域名

	public static String BASE_URL3 = "http://api.salon.example/app/";
	/**
	 * Same host as BASE_URL3 but without the "/app/" segment. A path appended here therefore
	 * resolves from the server root instead of under the API prefix. It has no trailing slash, so
	 * an appended path must supply its own leading slash.
	 */
	public static String BASE_URL_IMAGE3 = "http://api.salon.example";

	/**
	 * Second API root: the same host with an explicit port. It keeps the "/app/" ending that
	 * getURL relies on, so every relative action name below works unchanged against it.
	 */
	public static String BASE_URL2 = "http://api.salon.example:8081/app/";
	/**
	 * Image root matching BASE_URL2: the same host and port without "/app/". Like BASE_URL_IMAGE3
	 * it ends without a slash, so the two can be swapped for each other without changing the paths
	 * appended to them.
	 */
	public static String BASE_URL_IMAGE2 = "http://api.salon.example:8081";

	/**
	 * Third API root, pointing at a private-network address. It is only used if BASE_URL is
	 * switched to it, either here or by assignment at run time.
	 */
	public static String BASE_URL1 = "http://192.168.9.6:8080/app/";
	/**
	 * Image root paired with BASE_URL1. Unlike the other two image roots it ends with a slash, so
	 * the same appended path produces a different string here than with BASE_URL_IMAGE2 or
	 * BASE_URL_IMAGE3.
	 */
	public static String BASE_URL_IMAGE1 = "http://192.168.9.6:8080/";

	/**
	 * The active API root, read by getURL on every call. Static initializers run in textual order,
	 * so BASE_URL3 must be declared above this line; a forward reference by simple name would not
	 * compile. Because the field is non-final, assigning it at run time changes every address
	 * built afterwards. BASE_URL_IMAGE should then be switched to the matching pair as well.
	 */
	public static String BASE_URL = BASE_URL3;
	/**
	 * Active image root, chosen alongside BASE_URL. Nothing in this class links the two, so
	 * keeping them pointed at the same environment is left to whoever changes either one.
	 */
	public static String BASE_URL_IMAGE = BASE_URL_IMAGE3;

	// 官网
	public static String HoME_WEBSITE = "http://www.salon.example/";

	/****************************************************************************/
	/** *****************************用户相关接口 ****************************/
	public static final String GET_OTHER_URL = "getOtherUrl.do";

	/**
	 * A final String constant with a literal value is a compile-time constant, and Java copies it
	 * into each class that reads it. Changing this value therefore needs those callers recompiled,
	 * unlike the non-final fields in this class, which are read at run time.
	 */
	public static final String GET_OUT_TRAD_NO = "genOutTradNo.do";

	// 支付回调
	public static final String PAY_NOTIFY = "payNotityUrl.do";

	/**
	 * Passed to getURL this gives BASE_URL followed directly by "getStartUpImage.do". No separator
	 * is inserted, which is correct only because the active root already ends in "/app/".
	 */
	public static final String GET_START_UP_IMAGE = "getStartUpImage.do";

	/**
	 * The field name is generic, but its value is the only thing sent to the server. Renaming the
	 * field is safe, while changing the string changes which server action is called.
	 */
	public static final String UPDATE = "updateversion.do";

	// 注册获取验证码/登陆获取验证码/忘记密码获取验证码
	public static String REGISTER_GETCODE = "getRandomCode.do";

	/**
	 * Non-final like many action names here, so its value is read at run time rather than copied
	 * into callers. The password-reset flow uses this separate action, not REGISTER_GETCODE's,
	 * even though the comment above that field lists reset as well.
	 */
	public static String GET_CODE_FORRESET_PWD = "getRandomCodeForResetPwd.do";

	// 验证验证码是否正确
	public static String REGISTER_TSET_CODE = "validateRandomCode.do";

	// 重置密码
	public static final String UESR_RESET_PED = "userResetPwd.do";

	// 登录
	public static String LOGIN = "hairLogin.do";
	// 注册
	public static String REGISTER = "hairReguser.do";
	// 判断用户是否存在
	public static String IS_EXIST = "isExistUser.do";

	// 美星秀发布接口
	public static String RELEASE_STAR_SHOW = "addHairStarShow.do";

	// 获取发表达人时达人的数据
	public static String RELEASE_GET_FXS = "getHairstylistByUser.do";
	// 查询美星秀接口
	public static String SEARCH_STARSHOW = "hairStarShowList.do";
	// 查询美星秀详情接口
	public static String SEARCH_STARSHOW_DETAIL = "hairStarShowDetail.do";
	// 获取美星秀评论
	public static String GET_STARSHOW_COMMENT = "getStarShowComment.do";
	// 给美星秀点赞
	public static String SEARCH_STARSHOW_DETAIL_HUDONG = "addCommentNum.do";
	// 美星秀评论接口
	public static String SEARCH_STARSHOW_DETAIL_COMMENT = "addComment.do";
	// 判断美星秀是否收藏
	public static String IS_EXIST_COLLECT = "isExistCollectStartShow.do";

	// 判断是否已投
	public static String IS_EXIST_VOTE = "isExistVote.do";

	// 编辑资料
	public static String EDIT_USER_INFO = "updateUser.do";
	// 我的达人秀
	public static String MY_STARSHOW = "getMyHairStarShow.do";
	// 我的美发秀(美发师关于他的美秀)
	public static String MY_STARSHOW_BY_HAIRSTYLE = "getMyHairStarShowByHairStyle.do";
	// 我的美发秀(客户关于他的美秀)
	public static String MY_STARSHOW_BY_CUSTOM = "getMyHairStarShowByCustom.do";

	// 我关联的
	public static String MY_RELATE = "getMyHairStarShowRelate.do";

	// 关联我的
	public static String MY_TO_RELATE = "getToMyHairStarShow.do";

	// 我的评论
	public static String MY_COMMENT = "getMyComment.do";

	// 通过我的评论获取关于我的美星秀和评论
	public static String MY_TO_MY_COMMENT = "getToMyComment.do";

	// 我的个人主页信息
	public static final String MY_PAGE_INFO = "myPersonPageInfo.do";

	// 查询达人列表
	public static String FIND_HAIR_STYLE_LIST = "queryUser.do";

	// 查询发型师对客户的界面
	public static String FIND_HAIR_STYLE_LIST_HOME_PAGE = "hairStyleHomePage.do";

	/**
	 * A distinct server action from FIND_HAIR_STYLE_LIST_HOME_PAGE just above; both are kept, and
	 * the caller decides which one it hits. Note that the word order in the value
	 * ("hairstylePageHomeNew") differs from the field name, and only the value matters to the
	 * server.
	 */
	public static String FIND_HAIR_STYLE_LIST_HOME_PAGE_NEW = "hairstylePageHomeNew.do";

	// 客户首页
	public static String CUSTOMER_PAGER_HOME_NEW = "customerPageHomeNew.do";

	// 判断美发师是否开通预约
	public static String isOpenPreBuy = "isOpenPreBuy.do";

	// 更新头像信息
	public static String updateUserHeadImg = "updateUserHeadImg.do";

	// 获取当前余额
	public static String GET_USER_BALANCE = "getUserCurrentBalance.do";

	// 获取预约单数量
	public static String GET_ORDER_COUNT = "getPreBuyOrderCount.do";

	// 获取收件箱未读信息数
	public static String GET_NOT_READ_COUNT = "getMyNoReadCount.do";

	// 获取未读消息数
	public static final String GET_NOTREAD_COUNT = "getNoreadMessageCount.do";

	// 我的预约
	public static String HairStyle_WorkDayInfo = "getHairStyleWorkDayInfo.do";
	/**
	 * Despite the field name, the value requests "getHairStyleReserveOrder.do", so a call through
	 * this field reaches the reserve-order action. It shares the comment above with the work-day
	 * and package lookups next to it.
	 */
	public static String HairStyle_WorkTimeInfo = "getHairStyleReserveOrder.do";
	/**
	 * Third of the three lookups grouped under the comment above. Each is an independent action
	 * name with no ordering between the calls that this class enforces.
	 */
	public static String HairStyle_PackageInfo = "getHairStylePackageInfo.do";
	// reserve interface
	public static String SaveReserve = "saveReserve.do";

	/****************************************************************************/
	/** *****************************商家相关接口 ****************************/

	// 获取美发店(按城市)
	public static String SHOP_LIST = "getShopPagesList.do";

	/**
	 * Versioned sibling of SHOP_LIST: both strings name separate server actions, and both stay
	 * usable. Switching a caller from one to the other changes which server action it reaches,
	 * even though the field names differ only by the V2 suffix.
	 */
	public static String SHOP_LIST_V2 = "getShopPagesListV2.do";
	// 查询美发师
	public static String QUERY_HairStylist_BYSHOP = "queryUserByShopId.do";

	// 根据店铺Id获取店铺推荐美发师
	public static String GET_SHOP_RECOMMEND_HAIRSTYLIST = "getShopRecommendHairStyleList.do";

	// 商家申请
	public static String APPLY_SHOP_AUTH = "applyShopAuth.do";

	// 开通城市和绑定店铺
	public static String UPDATE_CITY_BIND_SHOP = "updateUserCityAndBindShop.do";

	// 验证城市是否开通了
	public static String IS_OPEN_CITY = "isOpenCity.do";

	// 获取当前店铺信息行为
	public static String SHOP_INFO_BYUSER = "getShopInfoByUserid.do";

	// 保存预约单
	public static String SAVE_PREBUY_ORDER = "savePreBuyOrder.do";

	// 通过用户Id获取预约单 作为客户选择
	public static String GET_ORDER_BYCUSER = "getPreBuyOrderListByCuserid.do";

	/****************************************************************************/
	/** *****************************美发师相关接口 ****************************/

	// 通过美发师用户Id获取预约单(与上面的一样，为了传递参数单位，上面通过用户Id查询用，所以增加了一个接口)
	public static String GET_ORDER_BYHuser = "getPreBuyOrderByHuserid.do";

	// 通过用户Id获取预约单 作为客户选择 我的预约进度
	public static String GET_Reserve_BYCUSER = "getPreReserveListByCuserId.do";

	// 通过用户Id获取预约单 作为美发师确认消费
	public static String CONFIRM_ORDER = "hairStyleConfirmConsume.do";

	// 评论美发师
	public static String ADD_COMMENT = "addCommentToHairStyle.do";

	// 获取美发师点击确认消费回头客等信息
	public static String GET_CONFIRM_ORDER = "getConfirmConsumeInfo.do";

	// 获取用户当前积分
	public static String GET_USER_SCORE = "getUserCurrentScore.do";

	// 获取美发师礼物列表
	public static String GET_GIFT = "userGift.do";

	// 获取用户礼物列表
	public static String GET_GIFT_LIST = "getUserGiftList.do";

	// 美发师赠送礼物给客户
	public static String SEND_GIFT = "sendGift.do";

	// 增加赠送投币数
	public static String ADD_VIDEO_GIFT = "addVideoGift.do";

	// 充值
	public static String RECHARGE_SCORE = "rechargeScore.do";

	// 退款接口
	public static String REFUND_ORDER = "refundmentOrder.do";

	/****************************************************************************/
	/** *****************************客户相关接口 ****************************/

	// 首页客户端 我是他
	public static String CUSTOMER_HOMEPAGE = "customerHomePage.do";

	// 查訽美发师
	public static String HAIRSTYLIST_DEYAIL = "hairStyleDetail.do";

	// 我关注的有
	public static String QUERY_CUSTOMER = "queryCustomer.do";

	// 查询关注美发师的美星秀
	public static String QUERY_STARSHOW_LIST = "queryStarShowList.do";

	// 关注美发师
	public static String ADD_FRIEND = "addUserFriendvalida.do";

	// 获取新朋友列表[已发过验证消息的](即出现确认页面)
	public static String QUERY_NEW_FRIEND = "queryNewFriendList.do";

	// 增加一个已确认的新朋友
	public static String Verify_ADD_FRIEND = "addFriend.do";

	// 获取已确过认的所有朋友
	public static String QUERY_FRIEND_LIST = "queryFriendList.do";

	// 获取新朋友数量
	public static String GET_NEWFRIEND_COUNT = "getNewFriendCountByUserId.do";

	// 获取我的美发店铺行为
	public static String GET_MYSHOP_LIST = "getMyShopListByCustomer.do";

	// 获取信件行为
	public static String GET_MESSAGE_LIST = "getMessageListByUser.do";

	// 发送信件行为
	public static String SEND_MESSAGE = "sendMessage.do";

	// 获取最近的一条有关通知信件行为
	public static String GET_LAST_MESSAGE = "getLastMessageByUser.do";

	// 删除美秀
	public static String DELETE_HAIRSTARSHOW = "deleteHairStarShow.do";
	// 删除评论
	public static String DELETE_COMMENT = "deleteComment.do";

	// 款式雷达

	// 创建，修改客户信息
	public static String SAVE_CLIENT_INFO = "saveClientInfo.do";

	// 增加雷达预约单
	public static String ADD_QUOTE_RESERVE = "addQuoteReserve.do";

	// 更新雷达预约单
	public static String UPDATE_RESERVE = "updateQuoteReserve.do";

	// 获取雷达预约单
	public static String GET_GUOTE_RESERVE = "getQuoteReserveByCuserId.do";

	// 通过预约单获取所有与之匹配的店铺和美发师
	public static String GET_HAIRSTYLE_RESERVE = "getHairStyleListByReserveId.do";

	// 美发师响应预约单(需要收取费用)
	public static String HAIRSTYLE_QUOTE_RESERVE = "hairStyleQuoteReserve.do";

	// 美发师 获取雷达预约单
	public static String QUOTE_RESERVE_LIST = "quoteReserveList.do";

	// 通过美发师ID客户选择
	public static String SELECT_HAIRSTYLE_RESERVE = "selectHairStyleByReserve.do";

	// 删除雷达预约单
	public static String DELE_RESERVE = "deleteQuoteReserve.do";

	// 美发师端通过自己用户Id获取雷达预约单
	public static String QUOTE_RESERVE_BY_HUSERID = "quoteReserveByHuserid.do";

	// 线上订单预存款
	public static String PAY_ONLINE = "consumPaymentForOnline.do";

	// 线下订单预存款
	public static String PAY_FORCASH = "consumPaymentForCash.do";

	// 雷达确认消费
	public static String HAIRSTYLE_CONFIRM_CONSUME = "hairStyleConfirmConsumeForQuote.do";

	// 增加资讯邀约获取发型联盟信息 cuserId 客户Id huserId 美发师Id
	public static String ADD_HFC_CONSULTATION = "addHfxConsultation.do";

	// 添加美发师之前需要确认的是否存在添加中的信息
	public static String ISEXIST_ADD_USER_FRIEND = "isExistAddUserFriendvalida.do";

	// 商家开通或取消预约
	public static String GET_PREBUY = "getPreBuy.do";
	/**
	 * Pairs with GET_PREBUY under the shared comment above: the value names a set action, while
	 * GET_PREBUY names a get action. They are two separate requests that a caller makes
	 * independently.
	 */
	public static String SET_PREBUY = "setPreBuy.do";

	// 查询我的余额
	public static String MY_REMAIN = "getMyRemain.do";

	// 修改密码
	public static String UPDATE_PASSWORD = "updatePassword.do";

	// 查询常用地址
	public static final String QUERY_CUSTOMER_ADDRESS = "queryCustomerComuseAddress.do";
	// 保存常用地址
	public static final String SAVE_CUSTOMER_ADDRESS = "saveCustomerComuseAddress.do";
	// 删除常用地址
	public static final String DEL_CUSTOMER_ADDRESS = "delCustomerComuseAddress.do";
	// 获取默认地址
	public static final String GET_DEFAULT_ADDRESS = "getDefaultComuseAddress.do";
	// 设置默认地址
	public static final String SET_DEFAULT_ADDRESS = "setDefaultComuseAddress.do";

	/**
	 * Builds the full address by plain string concatenation, reading BASE_URL at call time so a
	 * runtime reassignment takes effect immediately. The argument is not escaped, trimmed or
	 * checked: an empty string returns BASE_URL itself. A null argument yields BASE_URL followed
	 * by the text "null", as Java string concatenation does. Passing "hairLogin.do" returns the
	 * active root immediately followed by "hairLogin.do".
	 */
	public static String getURL(String url) {
		return BASE_URL + url;
	}

	/**
	 * @param 给视频点赞
	 */
	public static final String ADD_VIDEO_PRAISE = "addVideoPraise.do";
	/**
	 * @param 判断是否申请上门服务
	 */
	public static final String IS_APPLY_COME_SERVICE = "isApplyComeService.do";

	/****************** 社区 **************************/
	/**
	 * @param 第三方登录是否已注册
	 */
	public static final String ISREGISTER_FOR_OTHER_LOGIN = "isRegisterForOtherLogin.do";

	/**
	 * @param 判断是否开通上门服务
	 */
	public static final String IS_OPEN_COME_SERVICE = "isOpenComeService.do";

	/**
	 * 获取咨询列表
	 */
	public static final String GET_INTERCAT_LIST = "getInteractionPageList.do";

	/**
	 * 咨询详情
	 */
	public static final String INTERACTION_DETAIL = "interactionDetail.do";

	/**
	 * 我发布的咨询列表
	 */
	public static final String GET_MY_INTERCACT = "getMyIssueInteractionPageList.do";

	/**
	 * 我评论过的咨询列表
	 */
	public static final String GET_MY_COMMENT_INTERCACT = "getMyCommentInteractionPageList.do";

	/**
	 * 我参与的
	 */
	public static final String GET_MY_JOINS = "getMyJoins.do";

	/**
	 * 发布咨询
	 */
	public static final String ADD_INTERACTION = "addInteraction.do";

	/**
	 * 关注列表
	 */
	public static final String QUERY_FOLLOW_LIST = "queryFollowList.do";

	/**
	 * 查看粉丝列表
	 */
	public static final String QUERY_FANS_LIST = "queryFansList.do";
	/**
	 * 获取回复列表
	 */
	public static final String GET_REPLY_LIST = "getReplyPageList.do";

	/**
	 * 回复评论
	 */
	public static final String REPLY_COMMENT = "addReply.do";

	/**
	 * 关注用户
	 */
	public static final String ADD_FOLLOW = "addFollow.do";

	/**
	 * 取消关注用户
	 */
	public static final String CANCEL_FOLLOW = "cancelFollow.do";

	/**
	 * 删除咨询
	 */
	public static final String DELETE_INTERCATION = "deleteInteraction.do";

	/**
	 * 给评论点赞
	 */
	public static final String ADD_INTER_COMMENT_ASSIS_COUNT = "addInterCommentAssistCount.do";

	/**
	 * 查询是否给评论点赞
	 */
	public static final String IS_INTER_COMMENT_ASSIS = "isInterCommentAssist.do";

	/**
	 * 发布咨询评论
	 */
	public static final String ADD_INTER_COMMENT = "addInteractionComment.do";

	/**
	 * 给咨询点赞
	 */
	public static final String ADD_INTER_ASSIS_COUNT = "addInterAssistCount.do";

	/**
	 * 是否给咨询点赞
	 */
	public static final String IS_INTER_ASSIS = "isInterAssist.do";

	/**
	 * 删除咨询评论
	 */
	public static final String DELETE_INTERCATION_COMMENT = "deleteInteractionComment.do";

	/**
	 * 搜索用户
	 */
	public static final String SEARCH_USER = "searchUser.do";

	/**
	 * 判断是否邀请过
	 */
	public static final String GET_IS_INVITE = "getIsInviteSet.do";

	/**
	 * 加入邀请集合
	 */
	public static final String SET_INVITE_USER = "setInviteUser.do";

	/**
	 * 查询资讯列表
	 */
	public static final String QUERY_INFO_LIST = "queryInformationList.do";

	/**
	 * 资讯详情(网页)
	 */
	public static final String INFOMATION_DETAIL_FOR_HTML = "informationDetailForHtml.do";

	// !![限时团购]! ////////////////////////////////////////////////////
	/**
	 * 获取社区团购版块首页基本信息
	 */
	public static final String GROUPBUY_INDEX_INFO = "groupbuyIndexInfo.do";
	/**
	 * 社区团购按模板id查询商家列表
	 */
	public static final String GET_SHOP_LIST = "getShopPageListByGroupbuy.do";
	/**
	 * 查询团指定团购商家的推荐达人(发型师)列表
	 */
	public static final String GET_RECOMMEND_HAIRSTYLE_LIST = "getRecommendHairStyleList.do";
	/**
	 * 获取推荐门店扩展信息
	 */
	public static final String GET_RECOMMEND_SHOP = "getShopPagesListForRecommend.do";

	/**
	 * 查询[限时团购]列表
	 */
	public static final String QUERY_GROUPBUY_LIST = "queryGroupbuyList.do";
	/**
	 * 限时团购详情
	 */
	public static final String GROUPBUY_DETAIL = "groupbuyDetail.do";
	/**
	 * 限时团购详情(网页)
	 */
	public static final String GROUPBUY_DETAIL_FOR_HTML = "groupbuyDetailForHtml.do";
	/**
	 * 限时团购评论列表
	 */
	public static final String GROUPBUY_COMMENT_LIST = "groupbuyCommentList.do";
	/**
	 * 商家广告图团购列表
	 */
	public static final String ADVER_GROUPBUY_LIST = "advertGroupbuyList.do";
	/**
	 * 创建限时团购订单信息
	 */
	public static final String SAVE_GROUPBU_ORDER = "saveGroupbuyOrder.do";

	/**
	 * 获取限时团购订单详情
	 */
	public static final String GET_GROUPBUY_ORDER_DETAIL = "getGroupbuyOrderDetail.do";
	/**
	 * 限时团购取消或更新团购订单(取消)
	 */
	public static final String UPDATE_GROUPBUY_ORDER = "updateGroupbuyOrder.do";
	/**
	 * 限时团购获取我的所有的[组团]列表
	 */
	public static final String MY_GROUPBUY_ORDER_LIST = "myGroupbuyOrderList.do";
	/**
	 * 限时团购确认消费团购订单(成功组团)
	 */
	public static final String CONFIRM_GROUPBUY_ORDER = "confirmGroupbuyOrder.do";
	/**
	 * 限时团购团购订单退款
	 */
	public static final String REFUND_GROUPBUY_ORDER = "refundmentGroupbuyOrder.do";
	/**
	 * 限时团购删除团购订单(已取消或者已退款或者已过期)
	 */
	public static final String DELE_GROUPBUY = "deleteGroupbuy.do";

	// !![限时团购]! ////////////////////////////////////////////////////

	/**
	 * 开通定制服务(美发服务(预约))
	 */
	public static final String HAIRSTYLE_APPLY_SERVICE = "hairStyleApplyService.do";
	/**
	 * 达人点击开通发型定制服务项目
	 */
	public static final String HIARSTYLE_SET_SERVICE_PROJECT = "hairStyleSetServiceProject.do";
	/**
	 * 达人设置美发服务信息
	 */
	public static final String SET_HAIRSTYLE_SERVICE_INFO = "hairStyleSetServiceInfo.do";
	/**
	 * 用户(仅)可选择包月
	 */
	public static final String SET_SERVICE_PACKAGE = "setServicePackage.do";
	/**
	 * 用户(仅)可取消包月
	 */
	public static final String CANCEL_SERVICE_PACKAGE = "cancelServicePackage.do";
	/**
	 * 获取用户的美发定制卡券(内部)
	 */
	public static final String GET_USER_SERVICE_COUPON = "getUserServiceCoupon.do";
	/**
	 * 用户获取我的预约美发项目服务列表(内部)
	 */
	public static final String QUERY_CUSTOMER_USER_SERVICE_ORDER = "queryCustomerUserServiceOrder.do";
	/**
	 * Versioned sibling of QUERY_CUSTOMER_USER_SERVICE_ORDER. The doc comment above describes the
	 * unsuffixed field only, and the two strings reach separate server actions, so which one a
	 * caller uses is its own choice.
	 */
	public static final String QUERY_CUSTOMER_USER_SERVICE_ORDER_V2 = "queryCustomerUserServiceOrderV2.do";
	/**
	 * 用户保存待约的美发服务项目
	 */
	public static final String SAVE_USER_SERVICE_WAIT = "saveUserServiceWait.do";
	/**
	 * 美发函待生成或已生成结果(已生成订单)
	 */
	public static final String QUEERY_USER_SERVICE_WAIT = "queryUserServiceWait.do";
	/**
	 * 达人应邀美发定制服务单生成订单
	 */
	public static final String CREAT_SERVICE_ORDER = "createServiceOrder.do";
	/**
	 * V2 action for creating a service order, kept next to CREAT_SERVICE_ORDER rather than
	 * replacing it. Both remain valid names here, and changing either string affects only the
	 * callers of that field.
	 */
	public static final String CREAT_SERVICE_ORDER_V2 = "createServiceOrderV2.do";
	/**
	 * (包月)获取用户美发服务已付款订单
	 */
	public static final String GET_PAYED_SERVICE_ORDER = "getPayedServiceOrder.do";
	/**
	 * 达人(团队成员)获取美发服务项目列表
	 */
	public static final String QUERY_HAIRSTYLE_USER_SERVICE_ORDER = "queryHairStyleUserServiceOrder.do";
	/**
	 * Second version of the hair-stylist-side service-order query; the comment above applies to
	 * the unsuffixed constant. Moving a caller between the two switches the server action it
	 * calls.
	 */
	public static final String QUERY_HAIRSTYLE_USER_SERVICE_ORDER_V2 = "queryHairStyleUserServiceOrderV2.do";
	/**
	 * 达人确认消费邀约定制美发服务
	 */
	public static final String SERVICE_CONSUME_CONFIRM = "serviceConsumeConfirm.do";
	/**
	 * 用户退款美发定制服务(待审核)
	 */
	public static final String REFUND_MENT_SERVICE_ORDER = "refundmentSerivceOrder.do";
	/**
	 * 获取[美发定制服务]订单详情
	 */
	public static final String GET_SERVICE_ORDER_DETAIL = "getServiceOrderDetail.do";
	/**
	 * V2 form of the order-detail action. It sits before GET_SERVICE_ORDER_DETAIL_BY_CODE, which
	 * is a third, separate lookup, so the three detail fields are not interchangeable.
	 */
	public static final String GET_SERVICE_ORDER_DETAIL_V2 = "getServiceOrderDetailV2.do";
	/**
	 * 获取未结束的[定制服务单]订单详情
	 */
	public static final String GET_SERVICE_ORDER_DETAIL_BY_CODE = "getServiceOrderDetailByCode.do";

	/**
	 * 取消待约的预约单
	 */
	public static final String CANCEL_SERVICE_ORDER = "cancelServiceOrder.do";
	/**
	 * 删除[美发定制服务]订单
	 */
	public static final String DELETE_SERVICE_ORDER = "deleteServiceOrder.do";
	/**
	 * 达人确认成功邀约定制服务信息(生成待约订单)(团队成员)
	 */
	public static final String CONFIRM_SERVICE_ORDER = "confirmServiceOrder.do";
	/**
	 * 美秀区【美发】模块:我的预约按月查询
	 */
	public static final String GET_HAIRSTYLE_ORDER_BY_MONTH = "getHairStyleOrderBymonth.do";
	/**
	 * 查询达人美发服务时间设置
	 */
	public static final String GET_HAIRSTYLE_TIME_POINT = "getHairStyleTimePoint.do";
	/**
	 * Versioned time-point query that lives beside GET_HAIRSTYLE_TIME_POINT. Being final, its
	 * literal is copied into callers at compile time, so editing it needs those callers rebuilt.
	 */
	public static final String GET_HAIRSTYLE_TIME_POINT_V2 = "getHairStyleTimePointV2.do";
	/**
	 * 根据达人available_id获取各美发项目
	 */
	public static final String GET_HAIRSTYLE_USER_SERVICE = "getHairStyleUserService.do";
	/**
	 * V2 sibling of GET_HAIRSTYLE_USER_SERVICE. The available_id mentioned in the doc comment
	 * above belongs to the unsuffixed action's description; this class shows nothing about
	 * parameters for either version.
	 */
	public static final String GET_HAIRSTYLE_USER_SERVICE_V2 = "getHairStyleUserServiceV2.do";
	/**
	 * 设置开通美发定制预约服务
	 */
	public static final String SET_OPEN_HAIRSTYLE_SERVICE = "setOpenHairStyleService.do";
	/**
	 * 达人获取美发服务项目信息
	 */
	public static final String GET_SET_SERVICE_INFO = "getSetServiceInfo.do";
	/**
	 * Second version of the service-info action, the last of the V2 pairs in this class. Like the
	 * others it is just a different relative name joined to BASE_URL by getURL.
	 */
	public static final String GET_SET_SERVICE_INFO_V2 = "getSetServiceInfoV2.do";
	/**
	 * 发型定制服务项目是否展示
	 */
	public static final String HAIRSTYLE_PROJECT_IS_DISPLAY = "HairStyleProjectIsDisplay.do";
	/**
	 * 发型定制服务项目删除
	 */
	public static final String DELETE_SERVICE_PROJECT = "deleteServiceProject.do";
	/**
	 * 发型定制服务项目查询
	 */
	public static final String QUERY_SERVICE_PROJECT = "queryServiceProject.do";
	/**
	 * 设置开通预约
	 */
	public static final String SET_OPEN_PREBUY = "setOpenPreBuy.do";
	/**
	 * 用户获取达人定制服务信息
	 */
	public static final String NEW_SET_HAIRSTYLE_SERVICE_INFO = "newHairStyleSetServiceInfo.do";
	/**
	 * 保存美秀区进度列表cookie
	 */
	public static final String SET_USER_READ_COMMENT = "setUserReadComment.do";
	/**
	 * 获取用户未读评论数
	 */
	public static final String GET_USER_NOREAD_COMMENT_COUNT = "getUserNoReadCommentCount.do";

	/*************** [视频点播] *************/
	/**
	 * @param 发布视频
	 */
	public static final String ADD_VIDEO = "addVideo.do";

	/**
	 * @param 获取视频评论
	 */
	public static final String GET_VIDEO_COMMENT = "getVideoComment.do";

	/**
	 * @param 获取视频评论回复
	 */
	public static final String GET_VIDEO_COMMENT_REPLY = "getVideoCommentReply.do";

	/**
	 * @param 发布视频评论
	 */
	public static final String ADD_VIDEO_COMMENT = "addVideoComment.do";

	/**
	 * @param 发布视频评论回复
	 */
	public static final String ADD_VIDEO_COMMENT_REPLY = "addVideoCommentReply.do";

	/**
	 * @param 获取视频列表
	 */
	public static final String GET_VIDEO_LIST = "getVideoPageList.do";

	/**
	 * @param 获取视频详情
	 */
	public static final String GET_VIDEO_DETAIL = "videoDetailInfo.do";

	// 增加收藏信息
	public static final String ADD_VIDEO_COLLECT = "addVideoCollect.do";
	// 取消收藏信息
	public static final String cancel_VIDEO_COLLECT = "cancelVideoCollect.do";
	// 获取我的收藏列表
	public static final String GET_MY_VIDEO_COLLECT = "getMyVideoCollect.do";

	/**
	 * @param 获取我发表的视频列表
	 */
	public static final String GET_MY_VIDEO = "getMyVideo.do";
	/**
	 * @param 获取我赞的视频列表
	 */
	public static final String GET_MY_VIDEO_RECTIVE_PRAISE = "getMyVideoReceivePraise.do";

	/**
	 * @param 获取我赞的美星秀列表
	 */
	public static final String GET_MY_STARSHOW_RECTIVE_PRAISE = "getMyStarShowReceivePraise.do";

	// 获取Ta的作品集锦
	public static final String GET_TA_VIDEO = "getTaVideoList.do";
	// 获取Ta的评论
	public static final String GET_TA_COMMENT_LIST = "getTaCommentList.do";
	// 获取门店的评论
	public static final String GET_COMMENT_LIST = "getCommentList.do";
	/**
	 * @param Ta获取发型师评论
	 */
	public static final String GET_SERVICE_COMMENT_LIST = "getServicCommentList.do";
	/**
	 * @param Ta发型师评论
	 */
	public static final String ADD_SERVICE_COMMENT = "addServiceCommentToHairStyle.do";

	/**
	 * @param 新发型师评论
	 */
	public static final String ADD_SERVICE_COMMENT_NEW = "addServiceCommentNew.do";

	// !!发型师款式设置美发服务!!
	/**
	 * @param 绑定第三方信息
	 */
	public static final String BIND_OTHER_INFO = "bindOtherInfo.do";

	/**
	 * @param 获取最近的门店信息
	 */
	public static final String GET_NEAREST_ADDRESS = "getNearestLearnAddress.do";

	/**
	 * @param 添加团购评论
	 */
	public static final String ADD_COMMENT_TO_GROUPBUY = "addCommentToGroupbuy.do";

	/**
	 * @param 评论推送商家
	 */
	public static final String COMMENT_PUSH_BUSINESS = "CommentPushBusiness.do";

	/**
	 * @param 热门城市
	 */
	public static final String GET_HOT_CITY = "getHotCityList.do";

	/**
	 * @param 获取搜索关键词
	 */
	public static final String GET_KEYWORDS = "getKeyWordsPageList.do";

	/*********** [在线美发/美发定制服务]/[美秀区] ********************/
	/**
	 * @param 查询活动内容页列表(限时团购/美发定制服务/美发秀/发型作品集/教程)
	 */
	public static final String GET_ACTIVE_PAGE_LIST = "getActivePageList.do";

	/**
	 * @param 时装游戏投票
	 */
	public static final String FASHION_GAME_VOTE = "fashionGameVote.do";

	/**
	 * @param 时装游戏评论
	 */
	public static final String FASHION_GAME_COMMENT = "fashionGameComment.do";

	/**
	 * @param 时装游戏回复
	 */
	public static final String FASHION_GAME_REPLY = "fashionGameReply.do";

	/**
	 * @param 查询时装游戏赛列表
	 */
	public static final String QUERY_FASHION_GAME_LIST = "queryFashionGameList.do";

	/**
	 * @param 查询时装赛详情页的数据
	 */
	public static final String GET_FASHION_GAME_DETAILS = "getFashionGameDetails.do";

	/**
	 * @param 发布时装游戏
	 */
	public static final String RELEASE_FASHION_GAME = "releaseFashionGame.do";

	/**
	 * @param 查询推荐达人用户
	 */
	public static final String QUERY_RECOMMEND_FOLLOW_LIST = "queryRecommendFollowList.do";

	/**
	 * @param 查询好友评论
	 */
	public static final String QUERY_MY_COMMENT = "queryMyComment.do";

	/**
	 * @param 获取首页推荐套餐
	 */
	public static final String GET_HOME_RECOMMEND_PACKAGE = "getHomeRecommendPackage.do";

	/**
	 * @param 获取某个发型师的发型师评价
	 */
	public static final String QUERY_SERVICE_USER_V2 = "queryServiceHairStyleUserV2.do";

	/**
	 * @param 获取某个发型师的发型师评价
	 */
	public static final String QUERY_SERVICE_USER = "queryServiceHairStyleUser.do";

	/**
	 * @param 获取某个店铺的所有发型师信息
	 */
	public static final String QUERY_TOP_USER = "queryTopUser.do";

	/**
	 * @param 获取我的礼物
	 */
	public static final String QUERY_MY_GIFT = "queryMyGift.do";

}
