/*
 * Describes one payment method by its pay_name, payment_img and payment_form, all stored as
 * strings and exposed through plain getters and setters, with no checks or conversion on either
 * side.
 */
package com.calvotec.xinego.bean;

/**
 * @描述：支付方式
 */
public class Payment {

    String pay_name;
    String payment_img;
    String payment_form;

    public String getPay_name() {
        return pay_name;
    }

    public void setPay_name(String pay_name) {
        this.pay_name = pay_name;
    }

    public String getPayment_img() {
        return payment_img;
    }

    public void setPayment_img(String payment_img) {
        this.payment_img = payment_img;
    }

    public String getPayment_form() {
        return payment_form;
    }

    public void setPayment_form(String payment_form) {
        this.payment_form = payment_form;
    }
}
