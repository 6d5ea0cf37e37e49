package com.torrobex.sdk;

public class WebViewActivity {
}
