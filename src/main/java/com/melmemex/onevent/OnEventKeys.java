package com.melmemex.onevent;

/** Sending of the editor resource screens' events (ids given by the callers). */
public class OnEventKeys extends OnEventBase {
}
