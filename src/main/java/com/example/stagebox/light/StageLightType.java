package com.example.stagebox.light;

/**
 * The kinds of stage light. StageLightControlPacket sends one by its ordinal, so both sides must
 * list them in this order.
 */
public enum StageLightType {
    LASER,
    DISCO_BALL
}
