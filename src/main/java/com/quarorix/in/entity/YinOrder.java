/*
 * Holds one order as a serializable record: its status codes, receiver, delivery and payment
 * fields, and a list of product lines. Display text and a price are computed from that list each
 * time they are asked for. getOrderName and getOrderNameWidthNum share one label builder, which
 * asks the application-wide product config to format the first line. getOrderAttrsDesc and
 * getOrderMiddlePrice use the first line's product type to decide how to combine the lines. Each
 * of these four returns "" or zero when the product list is null or empty.
 */
package com.quarorix.in.entity;

import android.util.Log;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.b.ProductConfig;
import com.quarorix.in.util2.ProductTypeUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class YinOrder implements Serializable {

	/**
	 * A fixed id, so serialized orders stay readable only while this value is kept the same.
	 */
	private static final long serialVersionUID = -8617530557231636130L;
	/**
	 * Static and not final, so one assignment changes it for every order object; nothing in this
	 * class reads it.
	 */
	public static int QUARORIX_APPTYPE = 0;
	//订单状态
	/**待支付*/
	public static final int INIT_STATUS = 0;
	/**已支付*/
	public static final int PAID_STATUS = 1;
	/**制作中*/
	public static final int PRODUCE_STATUS = 2;
	/**已发货*/
	public static final int DELIVERY_STATUS = 3;
	/**交易完成*/
	public static final int FINISH_STATUS = 4;
	/**退货*/
	public static final int REFUND_STATUS = 5;
	
	//删除
	public static final int NO_DELETE_STATUS = 0;
	/**
	 * Values for deleteStatus.
	 */
	public static final int USER_DELETE_STATUS = 1;
	
	/**已付全款*/
	public static final int PAY_ORDER_SUCCESS = 1;
	public static final int PAY_ORDER_FREE = 2;
	/**优惠券无效*/
	public static final int PAY_ORDER_COUPON_INVALID = -1;
	
	//审核状态
	/**待审核*/
	public static final int INIT_AUDIT_STATUS = 0;
	/**审核不通过*/
	public static final int FAIL_AUDIT_STATUS = -1;
	/**审核通过*/
	public static final int PASS_AUDIT_STATUS = 1;
	
	/**
	 * These result codes reuse numbers from the status groups above, for example ORDER_ERROR and
	 * INIT_STATUS are both 0, so compare a value only with constants from its own group.
	 */
	public static final int ORDER_SUC = 1;
	public static final int ORDER_ERROR = 0;
	public static final int COUPON_ERROR = -1;
	public static final int INIT_ERROR = -2;
	/**库存不足*/
	public static final int STOCK_OUT = -4;
	/**已售完*/
	public static final int SELL_OUT = -5;
	public static final int NO_NEED = -6;
	public static final int NO_START = -7;
	/**交易取消*/
	public static final int UNPAID_STATUS = -100;
	
	public static final int PAY_ORDER_UNKNOW = -99;
	/**
	 * Lies outside every status value listed here; getStatusName returns "" for it.
	 */
	public static final int ALL_STATUS = -999999;
	
	/**订单id*/
	private long id;
	/**订单createtime*/
	private long createTime;
	/**删除状态*/
	private int deleteStatus;

	/**审核通过时间*/
	private long auditTime;

	/**订单商品*/
	private List<YinOrderProduct> products;
	/** 优惠码列表 */
	private List<YinCouponCode> couponCodes;
	
	/** 优惠券 */
	private YinCouponCode couponCode;
	private int appType;
	/**买家id*/
	private String buyerId;
	/**订单状态*/
	private int status;
	/**审核状态*/
	private int auditStatus;
	/**电子邮件*/
	private String receiverEmail = "";
	/**邮编*/
	private String receiverZip = "";
	/**省*/
	private String receiverPro;
	/** 市 */
	private String receiverCity;
	/** 地区 */
	private String receiverReg;
	/**额外收货地址信息*/
	private String receiverExt = "";
	/**收货人姓名*/
	private String receiverName;
	/**收货人联系电话*/
	private String receiverPhone;
	/**收货人地址*/
	private String receiverAddress;
	/**订单重量*/
	private int wholeWeight;
	/**物流运费*/
	private BigDecimal deliveryPrice;
	/**快递公司*/
	private String deliveryCompany;
	/**快递单号*/
	private String deliveryNum;
	/**发货时间*/
	private long deliveryTime;
	/**
	 * Starts at -1, unlike the other long fields, which start at 0 until a setter runs.
	 */
	private long deliveryId = -1;
	/**订单金额*/
	private BigDecimal amount;
	/**退款原因*/
	private String refundReason;
	/**
	 * Stays null until set, like amount and deliveryPrice.
	 */
	private BigDecimal reductPrice;
	/**支付时间*/
	private long payTime;
	/**支付方式*/
	private String payMethod;
	/**
	 * These four trade and bank references are kept as plain strings, unlike payTime, which is a
	 * long.
	 */
	private String ewTradeId;
	private String ewTradeTime;
	private String bankOrderSn;
	private String bankOrderTime;
	/**完成时间*/
	private long finishTime;
	/**收货时间*/
	private long receiveTime;
	/**使用优惠券付款 false 没用 true 用了*/
	private boolean isUseCoupon = false;
	/**支付物流费用标识*/
	private boolean isPayDelivery = false;
	private String ext;

	/**
	 * Leaves every field at its declared default, so receiverEmail, receiverZip and receiverExt
	 * start as "" and the lists start as null.
	 */
	public YinOrder() {

	}

	
	/**
	 * REFUND_STATUS and UNPAID_STATUS return the same text, and any value not listed here returns
	 * "".
	 */
	public String getStatusName() {
		switch (status) {
		case INIT_STATUS:
			return "待支付";
		case PAID_STATUS:
			return "已支付";
		case PRODUCE_STATUS:
			return "制作中";
		case DELIVERY_STATUS:
			return "已发货";
		case FINISH_STATUS:
			return "交易成功";
		case REFUND_STATUS:
			return "交易取消";
		case UNPAID_STATUS:
			return "交易取消";
		default:
			return "";
		}
	}

	/**
	 * 获取第一个产品
	 */
	public YinOrderProduct getFirstProduct() {
		// Returns null for both a null list and an empty one, and every caller below checks for
		// that null.
		if (products != null && products.size() != 0) {
			return products.get(0);
		}
		return null;
	}

	/**
	 * 获取订单的第一个产品名称
	 */
	public String getOrderName() {
		// Passes 0 as the label type, so the label is built without a quantity.
		return getOrderDisplayName(0);
	}
	
	/**
	 * 获取订单的第一个产品名称带数量
	 */
	public String getOrderNameWidthNum() {
		// For example, a first line with num 3 passes 3 to formatLabel. An empty order returns ""
		// here before the helper would check again.
		YinOrderProduct firstProduct = getFirstProduct();
		if (firstProduct == null) {
			return "";  
		}
		return getOrderDisplayName(firstProduct.getNum());
	}
	
	/**
	 * labelType is passed unchanged to ProductConfig.formatLabel. It is 0 from getOrderName and
	 * the first line's quantity from getOrderNameWidthNum.
	 */
	private String getOrderDisplayName(int labelType){
		YinOrderProduct firstProduct = getFirstProduct();
		if (firstProduct == null) {
			return ""; 
		}
		//拼接label
		int labelKey = 0;
		// Adds up getOrderProductSize over every line, not just the first; for example, sizes 2
		// and 1 give a labelKey of 3.
		for (YinOrderProduct product : products) {
			labelKey += product.getOrderProductSize();
		}
		// Only the first line's product type picks the config, and the code expects getProduct()
		// to be non-null.
		int productType = firstProduct.getProduct().getProductType();
		ProductConfig pConfig = QuarorixInApplication.getInstance().getProduct(productType);
		String name;
		// When no config is registered for that type, the plain product name of the first line is
		// used.
		if (pConfig != null) {
			name = pConfig.formatLabel(labelKey, firstProduct.getProduct(), labelType);
		} else {
			name = firstProduct.getProductName();
		}
		return name;
	}

	/**
	 * 获取商品属性值
	 */
	public String getOrderAttrsDesc() {
		StringBuilder stringBuilder = new StringBuilder();
		YinOrderProduct firstProduct = getFirstProduct();
		if (firstProduct == null) {
			return "";
		}
		List<YinOrderProduct> products = getProducts();
		int prouctype = firstProduct.getProduct().getProductType();
		// Only clothing and phone-case types produce text; every other type returns "".
		if (ProductTypeUtils.isClothingType(prouctype)) {
			try {
				for (int i = 0; i < products.size(); i++) {
					// For each line, the value of every attribute except the one named 大小 is
					// appended, with no separator between values.
					List<Map<String, String>> attrsList = products.get(i).getAttrGroup().getYinAttrGroupNames();
					if (attrsList != null) {
						for (Map<String, String> map : attrsList) {
							if (!map.get("name").equals("大小")) {
								stringBuilder.append(map.get("value"));
							}
						}
					} else {
						// Lines with no attribute maps fall back to the group name.
						stringBuilder.append(products.get(i).getAttrGroupName());
					}
					// Adds the quantity suffix, for example "(2件)".
					stringBuilder.append("(" + products.get(i).getNum() + "件)");
					
					// Puts 、 between lines but not after the last one.
					if (i < products.size() - 1) {
						stringBuilder.append("、");
					}
				}
			} catch (Exception e) {
				Log.e("getOrderAttrsDesc", "old tshirt older: " + e);
				// Clears what the first pass wrote, so the fallback output is not appended to it.
				stringBuilder.setLength(0);
				for (int i = 0; i < products.size(); i++) {
					// This fallback is not wrapped in a try, so an exception here reaches the
					// caller.
					stringBuilder.append(products.get(i).getAttrGroup().getName()).append("(" + products.get(i).getNum() + "件)");
					if (i < products.size() - 1) {
						stringBuilder.append("、");
					}
				}
			}
		} else if (ProductTypeUtils.isPhoneCaseType(prouctype)) {
			// For phone cases, each line shows model and color with no quantity.
			for (int i = 0; i < products.size(); i++) {
				List<Map<String, String>> attrsList = products.get(i).getAttrGroup().getYinAttrGroupNames();
				if (attrsList != null) {
					// Both start empty, so a missing entry adds nothing.
					String modelName = "",
							colorName = "";
					for (Map<String, String> map : attrsList) {
						if (map.get("name").equals("机型")) {
							modelName = map.get("value");
						} else if (map.get("name").equals("颜色名")) {
							colorName = map.get("value");
						}
					}
					// For example, model X with color Y gives "X, Y", and with no color it gives
					// just "X". A line whose attribute list is null adds nothing, but the
					// separator is still written.
					if (!colorName.isEmpty()) {
						stringBuilder.append(modelName).append(", ").append(colorName);
					} else {
						stringBuilder.append(modelName);
					}
				}
				
				if (i < products.size() - 1) {
					stringBuilder.append("、");
				}
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * 获取中层价格
	 */
	public BigDecimal getOrderMiddlePrice() {
		// Returns zero when there are no lines.
		BigDecimal bigDecimal = new BigDecimal(0);
		YinOrderProduct firstProduct = getFirstProduct();
		if (firstProduct == null) {
			return bigDecimal;
		}
		int productType = firstProduct.getProduct().getProductType();
		// The first line's product type picks the formula; type 0, types 3 to 9 and the default
		// all return the first line's retail price unchanged.
		switch (productType) {
		case 0:
			bigDecimal = firstProduct.getRetailPrice();
			break;
		case 1:
			// Type 1 multiplies the product's retail price, not the line's, by the total image
			// count; for example, 5 × 4 images gives 20.
			bigDecimal = firstProduct.getProduct().getRetailPrice().multiply(new BigDecimal(firstProduct.getYinProductContent()
					.getTotalImageNum()));
			break;
		case 2:
			int orderSize = 0;
			// Type 2 sums the quantities of all lines but multiplies only the first line's price;
			// for example, price 10 with quantities 2 and 3 gives 50.
			List<YinOrderProduct> sectionList = getProducts();
			for (YinOrderProduct pYinOrderProduct : sectionList) {
				orderSize += pYinOrderProduct.getNum();
			}
			bigDecimal = firstProduct.getRetailPrice().multiply(new BigDecimal(orderSize));
			break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			bigDecimal = firstProduct.getRetailPrice();
			break;
		default:
			bigDecimal = firstProduct.getRetailPrice();
			break;
		}
		return bigDecimal;
	}

	public long getAuditTime() {
		return auditTime;
	}

	public void setAuditTime(long auditTime) {
		this.auditTime = auditTime;
	}

	public List<YinOrderProduct> getProducts() {
		return products;
	}

	/**
	 * Keeps the given list reference, and the derived getters read it each time they are called.
	 */
	public void setProducts(List<YinOrderProduct> products) {
		this.products = products;
	}

	public List<YinCouponCode> getCouponCodes() {
		return couponCodes;
	}

	public void setCouponCodes(List<YinCouponCode> couponCodes) {
		this.couponCodes = couponCodes;
	}

	public int getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(int deleteStatus) {
		this.deleteStatus = deleteStatus;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getDeliveryId() {
		return deliveryId;
	}

	/**
	 * Replaces the -1 default.
	 */
	public void setDeliveryId(long deliveryId) {
		this.deliveryId = deliveryId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAuditStatus() {
		return auditStatus;
	}

	public void setAuditStatus(int auditStatus) {
		this.auditStatus = auditStatus;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public String getBuyerId() {
		return buyerId;
	}

	public void setBuyerId(String buyerId) {
		this.buyerId = buyerId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverPhone() {
		return receiverPhone;
	}

	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	public String getReceiverEmail() {
		return receiverEmail;
	}

	public void setReceiverEmail(String receiverEmail) {
		this.receiverEmail = receiverEmail;
	}

	public String getReceiverZip() {
		return receiverZip;
	}

	public void setReceiverZip(String receiverZip) {
		this.receiverZip = receiverZip;
	}

	public String getReceiverPro() {
		return receiverPro;
	}

	public void setReceiverPro(String receiverPro) {
		this.receiverPro = receiverPro;
	}

	public String getReceiverCity() {
		return receiverCity;
	}

	public void setReceiverCity(String receiverCity) {
		this.receiverCity = receiverCity;
	}

	public String getReceiverReg() {
		return receiverReg;
	}

	public void setReceiverReg(String receiverReg) {
		this.receiverReg = receiverReg;
	}

	public String getReceiverExt() {
		return receiverExt;
	}

	public void setReceiverExt(String receiverExt) {
		this.receiverExt = receiverExt;
	}

	public String getDeliveryCompany() {
		return deliveryCompany;
	}

	public void setDeliveryCompany(String deliveryCompany) {
		this.deliveryCompany = deliveryCompany;
	}

	public String getDeliveryNum() {
		return deliveryNum;
	}

	public void setDeliveryNum(String deliveryNum) {
		this.deliveryNum = deliveryNum;
	}

	public long getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(long deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public int getWholeWeight() {
		return wholeWeight;
	}

	public void setWholeWeight(int wholeWeight) {
		this.wholeWeight = wholeWeight;
	}

	public BigDecimal getDeliveryPrice() {
		return deliveryPrice;
	}

	public void setDeliveryPrice(BigDecimal deliveryPrice) {
		this.deliveryPrice = deliveryPrice;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	/**
	 * Uses a get prefix instead of is, matching the isPayDelivery field name.
	 */
	public boolean getIsPayDelivery() {
		return isPayDelivery;
	}

	public void setIsPayDelivery(boolean isPayDelivery) {
		this.isPayDelivery = isPayDelivery;
	}

	public long getPayTime() {
		return payTime;
	}

	public void setPayTime(long payTime) {
		this.payTime = payTime;
	}

	public String getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(String payMethod) {
		this.payMethod = payMethod;
	}
	

	public String getEwTradeId() {
		return ewTradeId;
	}

	public void setEwTradeId(String ewTradeId) {
		this.ewTradeId = ewTradeId;
	}

	public String getEwTradeTime() {
		return ewTradeTime;
	}

	public void setEwTradeTime(String ewTradeTime) {
		this.ewTradeTime = ewTradeTime;
	}

	public String getBankOrderSn() {
		return bankOrderSn;
	}

	public void setBankOrderSn(String bankOrderSn) {
		this.bankOrderSn = bankOrderSn;
	}

	public String getBankOrderTime() {
		return bankOrderTime;
	}

	public void setBankOrderTime(String bankOrderTime) {
		this.bankOrderTime = bankOrderTime;
	}


	public long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}
	public String getExt() {
		return ext;
	}


	public void setExt(String ext) {
		this.ext = ext;
	}


	/**
	 * Nothing in this class links this flag to couponCode or reductPrice; each is set on its own.
	 */
	public boolean getIsUseCoupon() {
		return isUseCoupon;
	}


	public void setIsUseCoupon(boolean isUseCoupon) {
		this.isUseCoupon = isUseCoupon;
	}


	public BigDecimal getReductPrice() {
		return reductPrice;
	}


	public void setReductPrice(BigDecimal reductPrice) {
		this.reductPrice = reductPrice;
	}

	/**
	 * This single coupon is a separate field from the couponCodes list, and neither setter changes
	 * the other.
	 */
	public YinCouponCode getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(YinCouponCode couponCode) {
		this.couponCode = couponCode;
	}
}
