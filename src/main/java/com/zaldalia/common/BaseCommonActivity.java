package com.zaldalia.common;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the start screen's activities.
 */
public class BaseCommonActivity extends AppCompatActivity {
}
