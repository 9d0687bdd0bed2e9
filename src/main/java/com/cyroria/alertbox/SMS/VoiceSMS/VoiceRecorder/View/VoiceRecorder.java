/*
 * A non-null mediaRecorder field is the single sign that recording is running: the button listener
 * starts one when it is null and stops it otherwise, while onStop also stops it when the screen is
 * left. startRecording and stopRecording keep the filename box and button label in step with that
 * state, and outputFile keeps the last target so the success message can name it.
 */
package com.cyroria.alertbox.SMS.VoiceSMS.VoiceRecorder.View;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.cyroria.alertbox.R;

import java.io.File;

/**
 * Records a voice message from the microphone into "<filename>.m4a" in the app's files folder.
 * One button starts the recording and then stops it.
 */
public class VoiceRecorder extends AppCompatActivity {

    /**
     * Matches the MPEG_4 container with AAC audio set in startRecording.
     */
    private static final String EXTENSION = ".m4a";

    private TextInputEditText filenameEditText;
    private Button recordBtn;
    private AlertDialog.Builder builder;
    private MediaRecorder mediaRecorder;
    private File outputFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_recorder);
        setTitle("Voice Recorder");

        builder = new AlertDialog.Builder(this);
        filenameEditText = findViewById(R.id.filenameVoiceRecorder);
        recordBtn = findViewById(R.id.recordVoiceBtn);
        recordBtn.setText("Record");
        recordBtn.setOnClickListener(new recordBtnClickedListener());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends a running recording and frees the microphone.
        if (mediaRecorder != null) {
            // The return value is ignored here; an unfinished file is still deleted by
            // stopRecording.
            stopRecording();
        }
    }

    private boolean startRecording(String filename) {
        // Built from the trimmed filename, so "memo" becomes memo.m4a inside getFilesDir().
        outputFile = new File(getFilesDir(), filename + EXTENSION);
        mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder accepts these calls only in this order: source, format, encoder,
            // output file, then prepare before start; a different order throws
            // IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the recorder is released and the field reset to null, so the next tap
            // tries a fresh start instead of stopping.
            mediaRecorder.release();
            mediaRecorder = null;
            return false;
        }
        // The filename box is locked while recording so the name cannot change under the open
        // file.
        filenameEditText.setEnabled(false);
        recordBtn.setText("Stop");
        return true;
    }

    /**
     * Stops and releases the recorder; returns false when the recording could not be finished
     * (for example when it was stopped before any audio was captured).
     */
    private boolean stopRecording() {
        boolean saved = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            // The file left after a failed stop holds no usable recording, so it is removed.
            outputFile.delete();
            saved = false;
        }
        // Release and reset run whether or not stop succeeded, returning to the idle state.
        mediaRecorder.release();
        mediaRecorder = null;
        filenameEditText.setEnabled(true);
        recordBtn.setText("Record");
        return saved;
    }

    class recordBtnClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Null means idle, so this tap starts a recording; otherwise it stops and reports
            // whether the file was kept.
            if (mediaRecorder == null) {
                String filename = filenameEditText.getText().toString().trim();
                if (filename.length() == 0) {
                    filenameEditText.requestFocus();
                    builder.setIcon(R.drawable.warning);
                    builder.setTitle("Warning");
                    builder.setMessage("Filename field cannot be empty");
                    builder.setPositiveButton("OK", null);
                    builder.setCancelable(true);
                    builder.create().show();
                } else if (!startRecording(filename)) {
                    builder.setIcon(R.drawable.error);
                    builder.setTitle("Error");
                    builder.setMessage("The recording could not be started");
                    builder.setPositiveButton("OK", null);
                    builder.setCancelable(true);
                    builder.create().show();
                }
            } else if (stopRecording()) {
                builder.setIcon(R.drawable.check);
                builder.setTitle("Success");
                builder.setMessage("Recording saved as " + outputFile.getName());
                builder.setPositiveButton("OK", null);
                builder.setCancelable(true);
                builder.create().show();
            } else {
                builder.setIcon(R.drawable.error);
                builder.setTitle("Error");
                builder.setMessage("The recording could not be saved");
                builder.setPositiveButton("OK", null);
                builder.setCancelable(true);
                builder.create().show();
            }
        }
    }
}
