package com.tencent.ysdk.module.pay;

/**
 * A goods item built by the game, turned into the signed product id by getPayProductId:
 * payitem = id*price*num, goodsmeta = name*desc.
 */
public class PayItem {
    /** Midas item id */
    public String id = "";
    public String name = "";
    public String desc = "";
    public int price = 0;
    public int num = 0;
    public String unit = "";

    public PayItem() {
    }
}
