package com.ralviLia.activity;

import androidx.appcompat.app.AppCompatActivity;

public class ExerciseReportActivity extends AppCompatActivity {
    public void playAt(int position) {
    }
}
