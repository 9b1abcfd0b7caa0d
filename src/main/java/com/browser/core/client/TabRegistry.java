/*
 * Keeps a tab's view clients in two parallel lists, clients and their priorities, sorted from
 * highest priority to lowest. TabViewClient walks getClients in this order, so clients with a
 * higher priority get the first chance to claim a URL or a request.
 */
package com.browser.core.client;

import java.util.ArrayList;
import java.util.List;

/**
 * The clients of one tab, kept in order of priority, highest first.
 */
public class TabRegistry {

    private final List<BaseViewClient> clients = new ArrayList<>();

    private final List<Integer> priorities = new ArrayList<>();

    public void addClient(BaseViewClient client) {
        addClient(client, 0);
    }

    /**
     * Clients of equal priority keep the order in which they were added.
     */
    public void addClient(BaseViewClient client, int priority) {
        int index = 0;
        // The scan stops at the first strictly lower priority, so a new client goes after all
        // clients of equal priority: adding A(0), then B(5), then C(0) gives B, A, C.
        while (index < priorities.size() && priorities.get(index) >= priority) {
            index++;
        }
        clients.add(index, client);
        priorities.add(index, priority);
    }

    public List<BaseViewClient> getClients() {
        return clients;
    }

    public void release() {
        clients.clear();
        priorities.clear();
    }

}
