package com.ralviLia.activity;

import androidx.appcompat.app.AppCompatActivity;

public class LessonWordActivity extends AppCompatActivity {
}
