/*
 * Checks how the entity parsers treat signed server replies: most of them return an object with
 * isSign and isTimeCorrect flags for the caller to act on, while Order returns null for a bad
 * reply. It also checks that list fields are split on "|", that report totals are derived
 * correctly, that SignUtil covers every field in name order, and that error texts depend on the
 * saved language. A local reply builder adds the current Time and a fresh sign, so each test can
 * break one rule at a time by changing a field after signing or by overriding Time before it.
 */
package com.dorvatia.salespeed0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvatia.salespeed0.entity.ExchangeRate;
import com.dorvatia.salespeed0.entity.NotifyInfo;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.OrderExtra;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.entity.TradeQuery;
import com.dorvatia.salespeed0.entity.TradeReport;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.network.ErrorCodeParse;
import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules the server jobs rest on: the replies' parseJson, the sign, and error texts by language. */
public class EntityRulesTest extends AppTest {
    /**
     * 7 × 3600 = 25200 seconds back from now, far enough to fail the time check while the reply
     * can still carry a valid sign.
     */
    private static final String SEVEN_HOURS_AGO = TimeUtil.getTime(-7 * 3600);

    @Test
    public void repliesWithBadSignWrongTimeOrErrorStatusAreFlaggedOrRejected() throws Exception {
        // most replies flag what is wrong and let the caller decide (User stands for them)
        Object[] loggedIn = {"Return_Status", "00", "User_Name", "Shop", "User_Confirm_Key", "UK", "Terminal_ID", "T",
                "Merchant_ID", "M", "QR_Code", "Q", "QR_Code_Address", "A", "VMP_Plus_Flag", "true"};
        // A freshly built reply is signed and has the current Time, so both flags must hold.
        User user = User.parseJson(reply(loggedIn).toString());
        assertTrue(user.isSign && user.isTimeCorrect && user.PlusFlag);
        assertEquals("UK", user.userConfirmKey);
        // put replaces Merchant_ID after the sign was computed, so only the sign check should
        // fail.
        assertFalse(User.parseJson(reply(loggedIn).put("Merchant_ID", "X").toString()).isSign);
        // Here Time is overridden before signing, so the sign still matches and only the time
        // check fails.
        assertFalse(User.parseJson(reply(loggedIn, "Time", SEVEN_HOURS_AGO).toString()).isTimeCorrect);
        User refused = User.parseJson(reply("Return_Status", "21", "Return_Char", "wrong").toString());
        assertEquals("wrong", refused.return_char);
        assertNull(refused.userConfirmKey);
        // A success status without the fields a login needs makes parseJson return null instead of
        // a User.
        assertNull("a success reply missing its fields", User.parseJson(reply("Return_Status", "00").toString()));

        // an order (pushed or queried) is dropped instead
        Object[] paid = {"Return_Status", "00", "Trade_Key", "TK", "Total_fee", "12.30", "Out_trade_no", "O",
                "PayType", "ALIPAYHK", "Trade_no", "N", "gmt_Time", "2024-03-05 10:20:30", "Refer_no", "R", "Subject", "S"};
        Order order = Order.parseJson(reply(paid).toString());
        // The amount is stored in normalized form ("12.30" becomes "12.3"), and the date is the
        // payment time reduced to year, month and day digits.
        assertEquals("12.3", order.total_fee);
        assertEquals("20240305", order.date);
        assertEquals("update time defaults to the payment time", "20240305", order.update_date);
        // An Update_Time, when present, decides update_date instead of the payment time.
        assertEquals("20240306", Order.parseJson(reply(paid, "Update_Time", "2024-03-06 09:00:00").toString()).update_date);
        assertNull("bad sign", Order.parseJson(reply(paid).put("Total_fee", "99").toString()));
        assertNull("wrong time", Order.parseJson(reply(paid, "Time", SEVEN_HOURS_AGO).toString()));
        // An amount written with a comma, or a payment time without separators, fails parsing and
        // drops the order.
        assertNull("bad amount", Order.parseJson(reply(paid, "Total_fee", "12,30").toString()));
        assertNull("bad payment time", Order.parseJson(reply(paid, "gmt_Time", "20240305102030").toString()));
        // A non-success status still returns an Order carrying the server's text, but with no
        // trade fields.
        Order missing = Order.parseJson(reply("Return_Status", "21", "Return_Char", "no trade").toString());
        assertEquals("no trade", missing.return_char);
        assertNull(missing.trade_key);
    }

    @Test
    public void listRepliesSplitTheirItems() throws Exception {
        // Each Trade_Key entry is key|status|cancels|refunds; a bare key gets TRADE_SUCCESS, 0 and
        // 0, and comparing as a list also checks that keys keep their array order.
        TradeQuery query = TradeQuery.parseJson(reply("Return_Status", "00", "Start_Time", "s", "End_Time", "e",
                "User_Key", "U", "Trade_Key", new JSONArray().put("K1|TRADE_CLOSED|1|2").put("K2")).toString());
        assertTrue(query.isSign);
        assertEquals(Arrays.asList("K1", "K2"), new ArrayList<>(query.trade_keys.keySet()));
        TradeQuery.TradeQueryOrder voided = query.trade_keys.get("K1");
        assertEquals(Arrays.asList("TRADE_CLOSED", "1", "2"), Arrays.asList(voided.trade_status, voided.cancel_num, voided.refund_num));
        TradeQuery.TradeQueryOrder plain = query.trade_keys.get("K2");
        assertEquals(Arrays.asList("TRADE_SUCCESS", "0", "0"), Arrays.asList(plain.trade_status, plain.cancel_num, plain.refund_num));

        TradeReport report = TradeReport.parseJson(reply("Return_Status", "00", "Start_Time", "s", "End_Time", "e",
                "User_Key", "U", "Trade_Key", new JSONArray().put("K1|N1|10.50").put("K2|N2|4.50"),
                "Refund_Key", new JSONArray().put("K1|R1|20240305|2.00"),
                "Cancel_Key", new JSONArray().put("K2|C1|20240305|4.50")).toString());
        // Sales 10.50 + 4.50 = 15.0; the refund and void amounts are summed from their own lists.
        assertEquals(15.0, report.trade_amount, 1e-9);
        assertEquals(2.0, report.refund_amount, 1e-9);
        assertEquals(4.5, report.cancel_amount, 1e-9);
        // 2 trades + 1 refund + 1 void = 4 entries counted.
        assertEquals(4, report.total_count);
        // 15.0 − 2.0 − 4.5 = 8.5.
        assertEquals("sales less refunds and voids", 8.5, report.total_amount, 1e-9);

        OrderExtra extra = OrderExtra.parseJson(reply("Return_Status", "00", "Trade_Key", "TK", "Trade_Status", "TRADE_CLOSED",
                "Refund_Num", "2", "User_Key", "U", "Refund_List",
                new JSONArray().put("R1|20240305112233|.50").put("R2|20240306080000|1.00"),
                "Cancel_Num", "1", "Cancel_No", "C1|20240306090000").toString());
        assertTrue(extra.isSign);
        // A refund amount of ".50" gains a leading zero, and the refund date is the first eight
        // digits of its time.
        assertEquals("0.50", extra.refund_list.get(0).refund_amount);
        assertEquals("20240305", extra.refund_list.get(0).refund_date);
        // Cancel_No is split on "|" into the void number and its time.
        assertEquals("C1", extra.cancel_no);
        assertEquals("20240306090000", extra.cancel_time);
    }

    @Test
    public void exchangeRateSignCoversTheRateAndNoticesKeepTheirKind() throws Exception {
        JSONObject rate = reply("Return_Status", "00",
                "ForexMap", new JSONObject().put("FOREX", "0.925").put("UPDATE_TIME", "20240305102030"));
        // The rate sits in the nested ForexMap: FOREX becomes a double, and UPDATE_TIME is
        // reformatted with separators between date and time.
        ExchangeRate exchange = ExchangeRate.parseJson(rate.toString());
        assertTrue(exchange.isSign);
        assertEquals(0.925, exchange.forex_map, 1e-9);
        assertEquals("2024-03-05 10:20:30", exchange.forex_upadte_time);
        // Time is covered by the sign, so changing it after signing fails isSign even though the
        // new time is only a minute old.
        assertFalse(ExchangeRate.parseJson(rate.put("Time", TimeUtil.getTime(-60)).toString()).isSign);
        // Restoring the parsed Time isolates the next check: the only remaining change is inside
        // the nested ForexMap, which shows the nested values are signed too.
        rate.put("Time", exchange.time).getJSONObject("ForexMap").put("FOREX", "9.25");
        assertFalse("a changed rate fails the sign", ExchangeRate.parseJson(rate.toString()).isSign);

        JSONObject paid = reply("Notify_Type", "Notify_Return", "Trade_Key", "TK", "Notify_Key", "NK");
        // A Notify_Return notice carries the trade key and is dated today.
        NotifyInfo notice = NotifyInfo.parseJson(paid.toString());
        assertTrue(notice.isSign && notice.isTimeCorrect);
        assertEquals("TK", notice.trade_key);
        assertEquals(TimeUtil.getNowDate(), notice.date);
        // A New_Login_IN notice carries the user key and no trade key.
        NotifyInfo elsewhere = NotifyInfo.parseJson(reply("Notify_Type", "New_Login_IN", "User_Key", "U", "Notify_Key", "NK").toString());
        assertEquals("U", elsewhere.user_key);
        assertNull(elsewhere.trade_key);
        assertFalse(NotifyInfo.parseJson(paid.put("Trade_Key", "OTHER").toString()).isSign);
    }

    @Test
    public void signCoversEveryFieldButItselfInNameOrderWithArraysJoined() throws Exception {
        // Different insertion orders, and an array against the same values joined with a comma,
        // must give the same sign, because fields are taken in name order and arrays are joined.
        JSONObject one = new JSONObject().put("B", "2").put("A", "1").put("List", new JSONArray().put("x").put("y"));
        JSONObject two = new JSONObject().put("List", "x,y").put("A", "1").put("B", "2");
        assertEquals(SignUtil.getSign(one), SignUtil.getSign(two));
        // Adding the sign itself leaves the signed fields unchanged, so the check passes.
        one.put("sign", SignUtil.getSign(one));
        assertTrue(SignUtil.isSign(one));
        assertFalse(SignUtil.isSign(new JSONObject(one.toString()).put("A", "9")));
        // An extra field, even an empty one, changes what is signed and fails the check.
        assertFalse(SignUtil.isSign(new JSONObject(one.toString()).put("C", "")));
        one.remove("sign");
        // A reply with no sign field fails.
        assertFalse(SignUtil.isSign(one));
    }

    @Test
    public void errorTextsAreTheServersInChineseAndMappedInEnglish() {
        // Language 1 passes the server's text through; language 0 maps known codes to English
        // texts.
        Setting.saveLanguage(app, 1);
        assertEquals("srv", ErrorCodeParse.getLoginErrorStr(app, "21", "srv"));
        assertEquals("srv", ErrorCodeParse.getPasswordErrorStr(app, "23", "srv"));
        Setting.saveLanguage(app, 0);
        assertEquals("login failed, pls retry", ErrorCodeParse.getLoginErrorStr(app, "21", "srv"));
        assertEquals("payment password error", ErrorCodeParse.getPasswordErrorStr(app, "23", "srv"));
        assertEquals("This transaction has performed void", ErrorCodeParse.getCancelErrorStr(app, "29", "srv"));
        assertEquals("an unknown code keeps the server's text", "srv", ErrorCodeParse.getLoginErrorStr(app, "99", "srv"));
    }

    /** A signed reply; "Time" is now unless the pairs name it (later pairs win). */
    private static JSONObject reply(Object[] pairs, Object... more) throws Exception {
        JSONObject reply = new JSONObject().put("Time", TimeUtil.getNowTime());
        for (Object[] list : new Object[][] {pairs, more}) {
            for (int i = 0; i < list.length; i += 2) {
                // Keys must be Strings and each list must have an even length, or the cast or the
                // index throws.
                reply.put((String) list[i], list[i + 1]);
            }
        }
        return reply.put("sign", SignUtil.getSign(reply));
    }

    /**
     * A single Object[] argument matches this overload as the whole pair list; the two-parameter
     * overload is chosen when extra pairs follow the array.
     */
    private static JSONObject reply(Object... pairs) throws Exception {
        return reply(pairs, new Object[0]);
    }
}
