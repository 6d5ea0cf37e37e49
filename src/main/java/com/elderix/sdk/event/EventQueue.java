package com.elderix.sdk.event;

public class EventQueue {
}
