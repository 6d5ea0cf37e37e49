package com.torrobex.sdk;

public class NativeAd {
}
