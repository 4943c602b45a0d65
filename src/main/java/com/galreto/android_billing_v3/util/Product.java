/*
 * Holds one store product's sku, title, description and price text, set through setters; with no
 * getters, its fields are read by name, in the tests by reflection.
 */
package com.galreto.android_billing_v3.util;

public class Product {
    private String sku;
    private String title;
    private String description;
    private String price;

    public void SetSku(String sku) {
        this.sku = sku;
    }

    public void SetTitle(String title) {
        this.title = title;
    }

    public void SetDescription(String description) {
        this.description = description;
    }

    public void SetPrice(String price) {
        this.price = price;
    }
}
