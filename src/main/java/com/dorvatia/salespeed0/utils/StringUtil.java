package com.dorvatia.salespeed0.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {

	/**
	 * 截取OutTradeNo
	 * 
	 * @param txNum
	 * @param storeCode
	 * @param deviceCode
	 * @return
	 */
	public static String formatOutTradeNo(String txNum, String storeCode,
			String deviceCode) {
		try {
			// This keeps the last 8 characters of txNum. A null txNum or one shorter than 8
			// throws, and the catch then returns null. A null storeCode or deviceCode is appended
			// as "null".
			String txNum_ = txNum.substring(txNum.length() - 8, txNum.length());
			StringBuffer sb = new StringBuffer();
			sb.append(txNum_).append(storeCode).append(deviceCode);
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// Double型保留两位小数
	public static String dobleFormat(String str) {
		try {
			// valueOf keeps the double's shortest decimal form, so "2.675" rounds half up to 2.68. A
			// null or non-numeric input ends up as "0.00".
			BigDecimal bg = BigDecimal.valueOf(Double.parseDouble(str));
			Double f1 = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			return String.format("%.2f", f1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0.00";
	}

	public static String formatAmount(String amount) {
		// "5" gives "5.00" and "5.0" gives "5.00", while "5.5" stays unchanged. A null amount
		// throws NullPointerException.
		if (!amount.contains(".")) {
			amount += ".00";
		} else if (amount.endsWith(".0")) {
			amount += "0";
		}
		return amount;
	}

	/**
	 * yyyyMMddHHmmss 转 yyyy-MM-dd HH:mm:ss
	 * 
	 * @param time
	 * @return
	 */
	public static String formatTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = sdf.parse(time, new ParsePosition(0));
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * 日期转字符串
	 * 
	 * @param date
	 * @return
	 */
	public static String dateToStr(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	/**
	 * 字符串转日期
	 * 
	 * @param src
	 * @return
	 */
	public static Date strToDate(String src) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.parse(src, new ParsePosition(0));
	}

	/**
	 * 将金额转为粤语读法，如1.01读作1个零1
	 * 
	 * @param money
	 *            金额字符串格式
	 * @return String
	 */
	public static String getSpeakMoney(String money) {
		// Only these exact strings get special wording, and they are checked before the general
		// rules. "2.00" and "0.20" drop their last zero below and so get it too.
		if ("0.02".equals(money)) {
			return "两分钱";
		}
		if ("0.2".equals(money)) {
			return "两豪纸";
		}
		if ("2".equals(money) || "2.0".equals(money)) {
			return "两蚊";
		}
		if (!money.contains(".")) {
			money = money + "蚊";
		} else if (money.endsWith(".0")) {
			money = money.substring(0, money.indexOf('.')) + "蚊";
		} else if (money.length() == money.indexOf('.') + 2) {
			// One decimal digit: "0.3" gives "3豪纸", "1.5" gives "1个半" and "1.3" gives "1个3". Input
			// with more than two decimals matches no branch and is returned unchanged.
			if (money.startsWith("0.")) {
				money = money.substring(money.indexOf('.') + 1) + "豪纸";
			} else if ("5".equals(money.substring(money.indexOf('.') + 1))) {
				money = money.substring(0, money.indexOf('.')) + "个半";
			} else {
				money = money.substring(0, money.indexOf('.')) + "个"
						+ money.substring(money.indexOf('.') + 1);
			}
		} else if (money.length() == money.indexOf('.') + 3) {
			// Branch order matters. A last zero is dropped first, so "5.00" reads as "5蚊" and "0.50"
			// as "5豪纸". "0.05" also starts with "0." and contains ".0", so the "0.0" test must come
			// before both. Examples: "0.05" gives "5分钱", "0.35" gives "3豪5", "1.05" gives "1个零5"
			// and "12.34" gives "12个3豪4".
			if (money.endsWith("0")) {
				money = getSpeakMoney(money.substring(0, money.length() - 1));
			} else if (money.startsWith("0.0")) {
				money = money.substring(money.indexOf('.') + 2,
						money.indexOf('.') + 3)
						+ "分钱";
			} else if (money.startsWith("0.")) {
				money = money.substring(money.indexOf('.') + 1,
						money.indexOf('.') + 2)
						+ "豪"
						+ money.substring(money.indexOf('.') + 2,
								money.indexOf('.') + 3);
			} else if (money.contains(".0")) {
				money = money.substring(0, money.indexOf('.')) + "个零"
						+ money.substring(money.indexOf('.') + 2,
								money.indexOf('.') + 3);
			} else {
				money = money.substring(0, money.indexOf('.'))
						+ "个"
						+ money.substring(money.indexOf('.') + 1,
								money.indexOf('.') + 2)
						+ "豪"
						+ money.substring(money.indexOf('.') + 2,
								money.indexOf('.') + 3);
			}
		}
		return money;
	}

	public static String getSpeakMoneyEn(String money) {
		if (money != null) {
			// A string without a dot is used without parsing. Only dotted input is parsed, and a
			// parse failure returns the input unchanged. Example: "12.30" gives "12 Hong Kong
			// Dollar 30 Cent".
			if (!money.contains(".")) {
				return money + " Hong Kong Dollar";
			} else {
				try {
					double money_ = Double.parseDouble(money.trim());
					int dollar = (int) money_;
					// 四舍五入避免浮点误差（如1.15得到14分）
					int cent = (int) (Math.round(money_ * 100.0) % 100);
					if (cent == 0) {
						return dollar + " Hong Kong Dollar";
					} else {
						if (dollar == 0) {
							return cent + " Cent";
						}
						return dollar + " Hong Kong Dollar " + cent + " Cent";
					}
				} catch (Exception e) {
					e.printStackTrace();
					return money;
				}
			}
		}
		return money;
	}

	/**
	 * 金额格式化为两位小数，并每三位加,
	 * 
	 * @param d
	 * @return
	 */
	public static String formatMoney(String d) {
		return insertComma(d, 2);
	}

	/** 对某数据删除"," */
	public static String delComma(String str) {
		if (str == null || str.length() < 1) {
			return "";
		}
		return str.replaceAll(",", "");
	}

	/**
	 * 对某数据使用",",每三位插入 DecimalFormat:用于格式化，将数字转化为 "#,##,###.00"或"#,###"的形式
	 * decimal:小数位数
	 */
	public static String insertComma(String str, int decimal) {
		// Empty input gives "0.00" whatever the decimal count. Non-numeric input throws
		// NumberFormatException.
		if (str == null || str.length() < 1) {
			return "0.00";
		}
		// 新建一个NumberFormat对象
		NumberFormat formater = null;
		double num = Double.parseDouble(str);
		if (decimal == 0) {
			// 无小数位时不显示小数点
			formater = new DecimalFormat("###,###");
		} else {
			StringBuffer buff = new StringBuffer();
			// With decimal 2 the pattern is "###,##0.00", so "1234567.5" gives "1,234,567.50" and
			// "0.5" gives "0.50".
			buff.append("###,##0.");
			for (int i = 0; i < decimal; i++) {
				buff.append("0");
			}
			formater = new DecimalFormat(buff.toString());
		}
		return formater.format(num);
	}

}
