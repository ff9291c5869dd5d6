/*
 * Goods card data that MainRecyclerViewAdapter reads for its image, name and price. Only goods_id,
 * name, image and price have setters, so code can build or edit a card from those four fields
 * alone. The other fields are read-only.
 */
package com.calvotec.xinego.bean;

public class HomeGoods {
    private String goods_id;
    private String name;
    private String image;
    private String price;
    private String mktprice;
    private String title;
    private String cat_id;
    private String target_type;
    private String target_info;

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        // The price is a string; MainRecyclerViewAdapter prefixes it with ￥ when it shows the
        // card.
        this.price = price;
    }

    public String getMktprice() {
        return mktprice;
    }

    public String getTitle() {
        return title;
    }

    public String getCat_id() {
        return cat_id;
    }

    public String getTarget_type() {
        return target_type;
    }

    public String getTarget_info() {
        return target_info;
    }
}
