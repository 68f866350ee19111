// Backend replacement (stubs/server): home visits, the customer's side (jobs J14-J22): the list of
// home-visit stylists, a stylist's service page, time points, addresses, creating and paying a
// service order, coupons, the customer's orders by status, cancel / delete / refund, and reviews.
//
// Tables owned here (the stylist's side, VisitStylistApi, shares them; fields beyond these are free):
//   service_order    one home-visit order. id (= the client's order_id), order_sn (text, unique),
//                    customer_id, hairstyle_id (stylist user id), tenant_id, shop_id,
//                    come_date (yyyy-MM-dd), start_time, end_time (HH:mm, end = start + duration),
//                    order_time_point_id (csv of point ids, see below), order_time_point (csv HH:mm),
//                    come_address, tel_code (customer's contact phone), detail_package (the client's
//                    "name-price-count,..." text as sent), project_ids (list of service_project ids
//                    the server matched), service_duration (minutes, summed by the server),
//                    all_price (yuan, summed by the server from service_project.project_price),
//                    package_id, is_to_shop (0 visit, 1 in shop),
//                    pay_status 0 unpaid, 1 paid awaiting service, 2 consumed awaiting review,
//                               3 refunded, 4 cancelled, 5 reviewed, 6 refund pending,
//                    pay_way (1 Alipay, 2 WeChat, 3 balance), account_pay_money (balance part),
//                    coupon_id (0 none), coupon_pay_money, consume_verify_code (8 digits, set on
//                    payment; the stylist's serviceConsumeConfirm sets pay_status 2 and
//                    consume_time), order_time (yyyy-MM-dd HH:mm:ss, creation), pay_time,
//                    refundment_type, refund_time, is_activity (0), reduction_price (0),
//                    activity_desc (""), reminder_sent (0/1, the stylist side's CommentPushBusiness)
//   time points      not stored: a stylist's points for a date are the whole hours inside
//                    service_base_info come_start_time..come_end_time; a point's id is its hour
//                    (9 = 09:00-10:00); a point is booked when an order of that stylist and date
//                    with pay_status 0, 1, 2 or 5 lists the id in order_time_point_id.
//   comuse_address   id (= comuse_id), customer_id, comuse_address, is_default_address (0/1), createtime
//   service_coupon   id (= coupon_id), customer_id, par_value (yuan), end_time (yyyy-MM-dd),
//                    consume_status (0 unused, 1 used), order_id (the order it paid), createtime
//   service_comment  a review of a home-visit order: id, order_id, customer_id, hairstyle_id,
//                    nick_name, content, server_level, comment_level, envir_level (1-5), shop_id,
//                    images[] (absolute URLs), createtime. Writing one sets the order's pay_status 5.
//   balance_log      userid, delta (yuan, + credit / - debit), reason, order_id, createtime;
//                    the balance itself is user.balance (see Users).
//   service_catalogue  read: id, project_name (the platform's project types)
//   service_base_info, service_project  read (see StartApi's header); service_package /
//                    service_package_link (platform packages a stylist joined) are the stylist side's.
//
// Endpoints registered here: queryServiceProject, queryServiceHairStyleUserV2,
// getHairStyleUserServiceV2, getHairStyleTimePointV2, getDefaultComuseAddress, createServiceOrderV2,
// getServiceOrderDetailV2, getUserCurrentBalance, getPayedServiceOrder, getUserServiceCoupon,
// queryCustomerComuseAddress, saveCustomerComuseAddress, setDefaultComuseAddress,
// delCustomerComuseAddress, queryCustomerUserServiceOrderV2, cancelServiceOrder, deleteServiceOrder,
// refundmentSerivceOrder, addServiceCommentNew, getServicCommentList.
// Helpers other groups may call: VisitApi.orderView(store, order) (the VisitOrder / OrderDetail
// fields of an order), VisitApi.statusGroup(payStatusParam) (0 -> {0,4}, 1 -> {1,2,5}, 2 -> {2,5},
// 3 -> {3,6}).
package stubserver;

public final class VisitApi implements Api {

	@Override
	public void register(Server s) {
	}
}
