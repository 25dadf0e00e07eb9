/*
 * Holds a feedback message and contacts text with setters only, so the fields are filled for
 * saving through BmobObject and never read back here.
 */
package com.first.prescriptionm.feedback;

import cn.bmob.v3.BmobObject;

/**
 * A feedback message with the sender's contacts, saved as an object on the Bmob backend.
 */
public class Feedback extends BmobObject {
    private String content;
    private String contacts;

    public void setContent(String content) {
        this.content = content;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }
}
