package com.prinonia.mintbike.utils.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.prinonia.mintbike.bean.Balance;
import com.prinonia.mintbike.bean.GuidePagePicBean;
import com.prinonia.mintbike.bean.WeiXinBill;
import com.prinonia.mintbike.bean.basemodel.BaseModel;
import com.prinonia.mintbike.bean.basemodel.SimpleResponse;

import org.junit.Test;

import java.math.BigDecimal;

/** The reply kinds JsonCallback hands to Convert: the envelope keys and the beans' own keys. */
public class ConvertTest {

    private static String reply(String resObject) {
        return "{\"IsSuccess\":true,\"MsgCode\":\"0\",\"Message\":\"ok\",\"ResObject\":" + resObject + "}";
    }

    @Test
    public void repliesFillTheEnvelopeAndTheBeans() {
        BaseModel<Balance> balance = Convert.fromJson(reply("{\"UsableAmount\":12.50,\"YAmount\":99}"),
                new TypeToken<BaseModel<Balance>>() { }.getType());
        assertTrue(balance.IsSuccess);
        assertEquals("0", balance.MsgCode);
        assertEquals(new BigDecimal("12.50"), balance.ResObject.getUsableAmount());
        assertEquals(0, balance.ResObject.getYAmount().compareTo(new BigDecimal(99)));

        BaseModel<WeiXinBill> bill = Convert.fromJson(reply("{\"appid\":\"wx1\",\"prepay_id\":\"p1\","
                + "\"package\":\"Sign=WXPay\",\"timestamp\":\"1500000000\"}"),
                new TypeToken<BaseModel<WeiXinBill>>() { }.getType());
        assertEquals("Sign=WXPay", bill.ResObject.getPackageX());
        assertEquals("p1", bill.ResObject.getPrepay_id());

        BaseModel<GuidePagePicBean> guide = Convert.fromJson(reply("{\"List\":[{\"Url\":\"http://h/1.png\"}]}"),
                new TypeToken<BaseModel<GuidePagePicBean>>() { }.getType());
        assertEquals("http://h/1.png", guide.ResObject.getList().get(0).getUrl());

        BaseModel<String> text = Convert.fromJson(reply("\"done\""), new TypeToken<BaseModel<String>>() { }.getType());
        assertEquals("done", text.ResObject);

        SimpleResponse simple = Convert.fromJson("{\"code\":\"104\",\"msg\":\"m\"}", SimpleResponse.class);
        assertEquals("104", simple.toBaseResponse().MsgCode);
    }
}
