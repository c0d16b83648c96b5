package com.telteno.ms.push;

/**
 * A message received by push, shown as a notification.
 */
public class PushNotificationMessage
{
    public String title;
    public String text;
}
