package com.melsatec.roadexame.drive;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The ELM327 adapter in the car's OBD socket, as a test fake: it answers the AT set-up commands and the mode 01
 * speed (0D) and rpm (0C) requests on the streams of the Bluetooth socket Robolectric gives the app.
 */
final class FakeElm327 extends Thread {
    volatile int speed, rpm, rpmStep;
    private int requests;
    private final InputStream in;
    private final OutputStream out;

    FakeElm327(String address) throws IOException {
        BluetoothSocket s = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        in = shadowOf(s).getOutputStreamSink();
        out = shadowOf(s).getInputStreamFeeder();
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        StringBuilder cmd = new StringBuilder();
        try {
            for (int b; (b = in.read()) != -1; ) {
                if (b != '\r') {
                    cmd.append((char) b);
                    continue;
                }
                out.write((answer(cmd.toString().trim()) + "\r\r>").getBytes());
                out.flush();
                cmd.setLength(0);
            }
        } catch (IOException e) {
            // the app closed the link
        }
    }

    private String answer(String c) {
        if (c.equals("AT Z")) {
            return "ELM327 v1.5";
        }
        if (c.startsWith("AT")) {
            return "OK";
        }
        if (c.equals("01 0D")) {
            return String.format("41 0D %02X", speed);
        }
        if (c.equals("01 0C")) {
            int q = (rpm + rpmStep * (requests++ % 5)) * 4;
            return String.format("41 0C %02X %02X", q / 256, q % 256);
        }
        return "?";
    }
}
