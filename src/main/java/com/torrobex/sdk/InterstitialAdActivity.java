package com.torrobex.sdk;

public class InterstitialAdActivity {
}
