/*
 * Records microphone sound into a file in the app's cache directory as 16-bit mono PCM at 44100
 * Hz, and plays that file back with the sample rate scaled by a speed factor. One shared instance
 * is handed out by getInstance. grabar opens the file and starts a recording thread that loops
 * while the grabando flag is set, and detener clears the flag and waits for that thread.
 * reproducir starts a playback thread that streams the file to an AudioTrack until end of file or
 * until detenerReproduccion clears reproduciendo. Each thread stops and releases its own audio
 * object when its loop ends.
 */
package com.calteren.talkingsantaclaus.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the voice from the microphone into a file (16-bit mono PCM) and plays it back at
 * another speed: the sample rate is multiplied by it, so a speed below 1 is slower and deeper.
 */
public class VoiceManager {

    private static final String TAG = "VoiceManager";
    /** Recording format */
    private static final int FRECUENCIA = 44100;
    /**
     * Two bytes per 16-bit mono sample, so one second of recording is 44100 * 2 = 88200 bytes.
     */
    private static final int BYTES_POR_MUESTRA = 2;

    private static VoiceManager instance;

    private final File archivo;
    /**
     * Smallest AudioRecord buffer for the recording format, used both for the recorder and for
     * each read.
     */
    private final int tamBuffer;

    private Thread hiloGrabacion;
    /**
     * Volatile because the caller's thread writes these flags and the recording or playback thread
     * reads them.
     */
    private volatile boolean grabando;
    private volatile boolean reproduciendo;

    private VoiceManager(Context context) {
        archivo = new File(context.getCacheDir(), "grabacion.pcm");
        tamBuffer = AudioRecord.getMinBufferSize(FRECUENCIA, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
    }

    /**
     * Keeps the application context rather than the caller's, so the shared instance does not hold
     * on to an activity.
     */
    public static synchronized VoiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Starts recording into getArchivo(); throws when the microphone can't be started. */
    public void grabar() throws IOException {
        // Opened before the recorder is built, which truncates any earlier recording, so the file
        // holds only the new take.
        final FileOutputStream salida = new FileOutputStream(archivo);
        final AudioRecord grabadora = new AudioRecord(MediaRecorder.AudioSource.MIC, FRECUENCIA,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, tamBuffer);
        // On failure both the recorder and the stream are released before throwing, since no
        // thread exists yet to close them.
        if (grabadora.getState() != AudioRecord.STATE_INITIALIZED) {
            grabadora.release();
            salida.close();
            throw new IOException("The microphone can't be opened");
        }
        grabadora.startRecording();
        // Set before the thread starts so its first loop check already sees true.
        grabando = true;
        hiloGrabacion = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[tamBuffer];
                // The stream is closed when the loop ends, whether by detener or by a write error.
                try (salida) {
                    while (grabando) {
                        int leidos = grabadora.read(buffer, 0, buffer.length);
                        // Reads of zero or a negative error code write nothing, and the loop keeps
                        // polling.
                        if (leidos > 0) {
                            salida.write(buffer, 0, leidos);
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Recording failed", e);
                }
                // Stopping and releasing the recorder on this thread means detener's join also
                // waits for the release.
                grabadora.stop();
                grabadora.release();
            }
        });
        hiloGrabacion.start();
    }

    /** Stops recording; the file is complete when it returns. */
    public void detener() {
        // Must follow grabar, because it joins the thread grabar created; the flag ends the loop
        // after the read in progress.
        grabando = false;
        try {
            hiloGrabacion.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Length of the recording in ms */
    public long getDuration() {
        // Bytes converted to milliseconds, multiplying first to keep precision: 88200 bytes * 1000
        // / 88200 = 1000 ms.
        return archivo.length() * 1000 / (FRECUENCIA * BYTES_POR_MUESTRA);
    }

    /** Plays the recording on a background thread at the given speed. */
    public void reproducir(float speed) {
        // The same samples at a different rate change both length and pitch: speed 0.8 gives 35280
        // Hz, so one second of recording lasts 1250 ms.
        int frecuencia = (int) (FRECUENCIA * speed);
        final int tamBufferPista = AudioTrack.getMinBufferSize(frecuencia, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final AudioTrack pista = new AudioTrack.Builder()
                .setAudioFormat(new AudioFormat.Builder()
                        .setSampleRate(frecuencia)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .build())
                .setBufferSizeInBytes(tamBufferPista)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build();
        reproduciendo = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                pista.play();
                byte[] buffer = new byte[tamBufferPista];
                try (FileInputStream entrada = new FileInputStream(archivo)) {
                    int leidos;
                    // Ends at end of file, where read returns -1, or once detenerReproduccion
                    // clears the flag, checked between buffer writes.
                    while (reproduciendo && (leidos = entrada.read(buffer)) > 0) {
                        pista.write(buffer, 0, leidos);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Playback failed", e);
                }
                // The track is stopped and released on the playback thread however the loop ended,
                // including after a read error.
                pista.stop();
                pista.release();
            }
        }).start();
    }

    public void detenerReproduccion() {
        reproduciendo = false;
    }

    public File getArchivo() {
        return archivo;
    }
}
