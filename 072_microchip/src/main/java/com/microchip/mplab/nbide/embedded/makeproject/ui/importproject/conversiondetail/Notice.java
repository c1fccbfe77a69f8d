/*
 * One line of an import summary: a heading, the text, a severity and an optional detail key, all
 * mutable. Sorting puts ERROR before WARNING before INFO, and within one severity orders by
 * heading priority, lowest first.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.conversiondetail;

public class Notice implements Comparable<Notice> {

    private String content;
    private MessageType messageType;
    /**
     * May be null; the builders pass null when a notice has no extra paragraph.
     */
    private DetailMessage detailMessage;
    private SummaryHeading heading;

    public Notice(SummaryHeading heading, String content, MessageType messageType, DetailMessage detailMessage) {
        this.content = content;
        this.messageType = messageType;
        this.detailMessage = detailMessage;
        this.heading = heading;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public DetailMessage getDetailMessage() {
        return detailMessage;
    }

    public void setDetailMessage(DetailMessage extraMessage) {
        this.detailMessage = extraMessage;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public SummaryHeading getHeading() {
        return heading;
    }

    public void setHeading(SummaryHeading heading) {
        this.heading = heading;
    }

    @Override
    public int compareTo(Notice o) {
        // Same severity compares heading priorities: priorities 2 and 5 give a negative result, so
        // the priority-2 notice comes first. The zero check returns the same value either way.
        if (this.getMessageType() == o.getMessageType()) {
            Integer a = this.getHeading().priority();
            Integer b = o.getHeading().priority();
            int compResult = a.compareTo(b);
            if (compResult == 0) {
                return 0;
            } else {
                return compResult;
            }
        } else {
            // Different severities: each branch returns -1 when this notice ranks higher, giving
            // the order ERROR, WARNING, INFO. The default cases are never reached, because equal
            // types were handled above.
            switch (this.getMessageType()) {
                case WARNING:
                    switch (o.getMessageType()) {
                        case INFO:
                            return -1;
                        case ERROR:
                            return 1;
                            default:
                    }
                    break;
                case INFO:
                    switch (o.getMessageType()) {
                        case WARNING:
                        case ERROR:
                            return 1;
                            default:
                    }
                    break;
                case ERROR:
                    switch (o.getMessageType()) {
                        case INFO:
                        case WARNING:
                            return -1;
                            default:
                    }
                    break;
            }
        }

        // Reached only if MessageType gains a constant not handled above.
        return 0;
    }

}
