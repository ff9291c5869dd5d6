/*
 * Checkout data: the delivery Address, total price and weight as strings, the cart goods being
 * bought and the shipping choices, each read through a getter.
 */
package com.calvotec.xinego.bean;

import java.util.ArrayList;

public class CheckoutOrderData {
    private Address address;
    private String totalprice;
    private String weight;
    private ArrayList<ShoppingCartGoods> products;
    private ArrayList<Shipping> shipping;

    public Address getAddress() {
        return address;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public String getWeight() {
        return weight;
    }

    public ArrayList<ShoppingCartGoods> getProducts() {
        return products;
    }

    public ArrayList<Shipping> getShipping() {
        return shipping;
    }
}
