package com.wellaza.sdk.core.customer;

/**
 * Listener for the customer-service unread-message count.
 */
public interface Delegate {

    void unreadCount(int count);
}
