// Stand-in for BidMachine's cancelable task type (outside SDK); the scheduler hands it to TaskManager to run.
package io.bidmachine.utils.task;

public interface CancelableTask extends Runnable {
}
