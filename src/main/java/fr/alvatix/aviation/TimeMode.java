package fr.alvatix.aviation;

/** Time zone of a computed sun time: the place's local zone or UTC. */
public enum TimeMode {
    LOCAL,
    UTC
}
