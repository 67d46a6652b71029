package com.ralviLia.activity;

import androidx.appcompat.app.AppCompatActivity;

public class ExamPrepareActivity extends AppCompatActivity {
}
