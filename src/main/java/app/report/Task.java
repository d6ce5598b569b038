/*
 * Single unit of work run through execute.
 */
package app.report;

public interface Task {
    void execute();
}
