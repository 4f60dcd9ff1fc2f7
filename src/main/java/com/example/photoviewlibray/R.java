package com.example.photoviewlibray;

public final class R {
}
