// Stand-in for the store's payment frame (billing, not in this tree): a product on sale, as the
// store's products list describes it.
package com.dornero.android.payment.frame.bean;

import java.util.HashMap;
import java.util.Map;

public class Item
{
    public static class Product
    {
        public String id;
        public String identifier;
        public String name;
        public String description;
        public String icon = "";
        public float price;
    }

    public final Product product = new Product();
    public boolean isOwned = false;
    public boolean isVip = false;
    public Map<String, HashMap> payConfig = null;

    public Item(String identifier, String id, String name, String description, float price)
    {
        product.identifier = identifier;
        product.id = id;
        product.name = name;
        product.description = description;
        product.price = price;
    }
}
