/*
 * Callback contract for receiving a list of advert strings.
 */
package com.app.taozhihang.view.advert;

import java.util.List;

public interface AdvertInterface {
    public void notifyAdverts(List<String> data);
}
