package cn.com.lannotro.swiftmedia.android.live.model;

/**
 * Reply of GET 1/order/paging_list. No caller reads a field of it, so none is mapped; the parser
 * skips unknown properties.
 */
public class OrderResult {
}
