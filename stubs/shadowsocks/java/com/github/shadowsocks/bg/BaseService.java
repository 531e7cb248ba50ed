// Replacement for the shadowsocks core library's service states (no registry serves that library).
package com.github.shadowsocks.bg;

public final class BaseService {
    public enum State {
        Idle, Connecting, Connected, Stopping, Stopped
    }

    private BaseService() {
    }
}
