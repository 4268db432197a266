/*
 * Event with no data; its type alone is the message.
 */
package com.belmetra.app.event;

public class UserInfoChangeEvent {
}
