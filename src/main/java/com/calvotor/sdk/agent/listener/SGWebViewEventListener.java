/*
 * Callbacks for events raised from a web page: load completion, login or cancel choices with or
 * without opt-out, logout, dismissal and fetched game ids.
 */
package com.calvotor.sdk.agent.listener;

public interface SGWebViewEventListener
{
    public void onLoadComplete(String value);
    public void handleLoginAndOptOut();
    public void handleLoginAndNoOptOut();
    public void handleCancel();
    public void handleCancelAndOptOut();
    public void handleCancelAndNoOptOut();
    public void handleLogout();
    public void onPageDismiss();
    public void onFetchGameIds(String ids);
}
