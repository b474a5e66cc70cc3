package b.q.c;

/**
 * Stand-in for an unavailable type under the shrunk name b.q.c.p: something that gives its text,
 * which FileNameUtils.appendLayoutText appends.
 */
public interface p {
    String l();
}
