package com.torrobex.sdk;

public class ScheduleReceiver {
}
