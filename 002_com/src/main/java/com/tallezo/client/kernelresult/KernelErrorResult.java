package com.tallezo.client.kernelresult;

import com.tallezo.client.KernelEvent;
import com.tallezo.client.dag.Dag;
import com.tallezo.client.dag.DagBuilder;

import java.io.IOException;

/**
 * An error or warning result formatted for display: "Error, " (or "Warning, ") followed by the
 * message with its parameters put in.
 */
public class KernelErrorResult {

    private String text;

    private KernelErrorResult(String text) {
        this.text = text;
    }

    /**
     * The event's Dag must be an expression sequence whose first member is the message string;
     * %1 to %9 in it are replaced by the members after it (strings by their text, anything else
     * by its lprint form).
     *
     * @throws IOException if the event holds no such Dag
     */
    public static KernelErrorResult parseErrorMessage(KernelEvent event) throws IOException {
        Dag dag = event.getDag();
        if (dag == null || dag.getType() != Dag.EXPSEQ || dag.getLength() == 0
            || dag.getChild(0).getType() != Dag.STRING) {
            throw new IOException("not an error message");
        }
        String message = dag.getChild(0).getData();
        StringBuffer buf = new StringBuffer(event.getType() == KernelResultsDescriptor.WARNING ? "Warning, " : "Error, ");
        for (int i = 0; i < message.length(); i++) {
            char c = message.charAt(i);
            int n = (i + 1 < message.length()) ? Character.digit(message.charAt(i + 1), 10) : -1;
            if (c == '%' && n > 0 && n < dag.getLength()) {
                Dag parameter = dag.getChild(n);
                buf.append(parameter.getType() == Dag.STRING ? parameter.getData() : DagBuilder.lPrint(parameter));
                i++;
            } else {
                buf.append(c);
            }
        }
        return new KernelErrorResult(buf.toString());
    }

    public String getText() {
        return text;
    }
}
