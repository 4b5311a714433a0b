package com.torvenix.bamenshenqi.hostandpluginnews.bean;

/**
 * A result from the plugin: a status (256 login, 512 payment) and its content bean.
 */
public class BaseEntity {
    /**
     * The status decides the type of content, 256 for login and 512 for payment, so the two must
     * agree.
     */
    private final int status;
    private final Object content;

    public BaseEntity(int status, Object content) {
        this.status = status;
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public Object getContent() {
        return content;
    }
}
