/*
 * Bundles the settings for one captcha: its CaptchaType, a selected ItemData, the candidate item
 * list, a title and an amount, all fixed at construction and exposed through getters only.
 */
package com.selnebex.bettercaptcha.others;

import com.selnebex.bettercaptcha.enums.CaptchaType;

import java.util.List;

@SuppressWarnings("unused")
public class CaptchaData {

    private CaptchaType captchaType;
    private ItemData selectedItem;
    private List<ItemData> items;
    private String title;
    private int amount;

    public CaptchaData(CaptchaType captchaType, ItemData selectedItem, List<ItemData> items, String title, int amount) {
        this.captchaType = captchaType;
        this.selectedItem = selectedItem;
        // The list is kept by reference, so later changes the caller makes to it show through
        // getItems.
        this.items = items;
        this.title = title;
        this.amount = amount;
    }

    public CaptchaType getCaptchaType() {
        return captchaType;
    }

    public ItemData getSelectedItem() {
        return selectedItem;
    }

    public List<ItemData> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public int getAmount() {
        return amount;
    }
}
