/*
 * Sets up the launcher layout and hands its bottom navigation to NavigationListener, which moves
 * to the home list when chat is tapped.
 */
package com.welsalix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.features.recovery.NavigationListener;

/**
 * The launcher screen, which back from the home list returns to. It holds only the bottom
 * navigation, with its home item selected.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Home is selected before the listener is attached, so this programmatic selection never
        // goes through NavigationListener.
        bottomNavigationView.setSelectedItemId(R.id.home_bottomnav);
        bottomNavigationView.setOnNavigationItemSelectedListener(new NavigationListener(this));
    }
}
