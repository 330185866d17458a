// Stand-in for an ELM327 OBD-II adapter: answers its AT set-up commands and mode 01 requests from the values it is handed.
package elm327;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Elm327 extends Thread {
    /** What the car reports: speed in km/h, engine rpm, engine load and throttle position in percent. */
    public volatile int speed, rpm, load, throttle;
    private final InputStream in;
    private final OutputStream out;

    /** The adapter on a serial link: it reads requests from {@code in} and writes its answers to {@code out}. */
    public Elm327(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
        setDaemon(true);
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
                out.write((answer(cmd.toString().trim()) + "\r\r>").getBytes("US-ASCII"));
                out.flush();
                cmd.setLength(0);
            }
        } catch (IOException e) {
            // the link was closed
        }
    }

    private String answer(String c) {
        if (c.startsWith("AT")) {
            return c.equals("AT Z") ? "ELM327 v1.5" : "OK";
        }
        switch (c.replace(" ", "")) {
        case "010D":
            return String.format("41 0D %02X", speed);
        case "010C":
            return String.format("41 0C %02X %02X", rpm * 4 / 256, rpm * 4 % 256);
        case "0104":
            return String.format("41 04 %02X", load * 255 / 100);
        case "0111":
            return String.format("41 11 %02X", throttle * 255 / 100);
        default:
            return "?";
        }
    }
}
