// Stand-in for the game's C++ engine: answers FBNBillingClient's native callbacks, keeping what the
// engine receives, each Product and PurchaseItem read by field as the engine's JNI reads it.
package com.galreto.engine;

import android.util.Log;

import com.galreto.android_billing_v3.FBNBillingClient;
import com.galreto.android_billing_v3.util.Product;
import com.galreto.android_billing_v3.util.PurchaseItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@Implements(FBNBillingClient.class)
public class ShadowFBNBillingClient {
    public static final List<String> callbacks = new ArrayList<>();
    public static final List<Map<String, String>> items = new ArrayList<>();

    @Implementation
    protected static void cppRequestDetailsCallback(Product[] products) {
        receive("cppRequestDetailsCallback", products);
    }

    @Implementation
    protected static void cppPurchaseCallback(int billingResultCode, PurchaseItem[] purchaseItems) {
        receive("cppPurchaseCallback " + billingResultCode, purchaseItems);
    }

    @Implementation
    protected static void cppConsumeCallback(int billingResultCode, PurchaseItem purchaseItem) {
        receive("cppConsumeCallback " + billingResultCode, purchaseItem);
    }

    private static void receive(String callback, Object... received) {
        List<Map<String, String>> fields = new ArrayList<>();
        for (Object item : received) {
            Map<String, String> itemFields = new TreeMap<>();
            for (Field field : item.getClass().getDeclaredFields()) {
                itemFields.put(field.getName(), ReflectionHelpers.getField(item, field.getName()));
            }
            fields.add(itemFields);
        }
        callbacks.add(callback);
        items.addAll(fields);
        Log.i("engine", callback + " " + fields);
    }

    public static void reset() {
        callbacks.clear();
        items.clear();
    }
}
