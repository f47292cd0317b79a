/*
 * Stand-in for an Omron PLC on a Host Link line (C-mode), for trying ProfiView's CMode handler
 * without a PLC. It is not part of ProfiView.
 *
 * A single-file Java program: it reads command frames from standard input and writes the answers
 * to standard output, so that socat can put it on a pseudo-terminal:
 *
 *   socat PTY,link=/tmp/ttyPLC,raw,echo=0 EXEC:"java stubs/CModePlc.java D17=0123 C5=8001"
 *
 * Arguments set words of the DM (D) and CIO (C) areas in hexadecimal; an unset word reads 0.
 * It answers RD (DM) and RR (CIO) for any start word and count with end code 00, and a frame
 * whose FCS is wrong with end code 13.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public class CModePlc {

    private Hashtable words = new Hashtable();

    public static void main(String[] args) throws IOException {
        CModePlc plc = new CModePlc();
        for (int i = 0; i < args.length; i++) {
            String[] word = args[i].split("=");
            plc.words.put(word[0].toUpperCase(), Integer.valueOf(word[1], 16));
        }
        InputStream in = System.in;
        OutputStream out = System.out;
        StringBuilder frame = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c != '\r') {
                frame.append((char) c);
                continue;
            }
            String answer = plc.answer(frame.toString().trim());
            frame.setLength(0);
            if (answer != null) {
                out.write((answer + "\r").getBytes("US-ASCII"));
                out.flush();
            }
        }
    }

    /** The answer to one frame "@UUHH...FF*", or null for one it does not understand. */
    String answer(String frame) {
        int start = frame.indexOf('@');
        if (start < 0 || !frame.endsWith("*") || frame.length() - start < 8) {
            return null;
        }
        frame = frame.substring(start, frame.length() - 1);
        String body = frame.substring(0, frame.length() - 2);
        String unitAndHeader = body.substring(1, 5);
        if (!fcs(body).equalsIgnoreCase(frame.substring(frame.length() - 2))) {
            return withFcs("@" + unitAndHeader + "13");
        }
        String header = unitAndHeader.substring(2);
        String area = header.equals("RD") ? "D" : header.equals("RR") ? "C" : null;
        if (area == null || body.length() != 13) {
            return null;
        }
        int first = Integer.parseInt(body.substring(5, 9));
        int count = Integer.parseInt(body.substring(9, 13));
        StringBuilder answer = new StringBuilder("@" + unitAndHeader + "00");
        for (int address = first; address < first + count; address++) {
            Integer word = (Integer) words.get(area + address);
            answer.append(String.format("%04X", (word == null) ? 0 : word.intValue()));
        }
        return withFcs(answer.toString());
    }

    private static String withFcs(String body) {
        return body + fcs(body) + "*";
    }

    /** XOR of all the characters, as two upper-case hexadecimal digits. */
    private static String fcs(String body) {
        int fcs = 0;
        for (int i = 0; i < body.length(); i++) {
            fcs ^= body.charAt(i);
        }
        return String.format("%02X", fcs);
    }
}
