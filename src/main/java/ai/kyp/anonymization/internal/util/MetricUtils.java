package ai.kyp.anonymization.internal.util;

import java.time.Duration;
import java.util.function.Supplier;

import org.apache.commons.lang3.time.StopWatch;
import org.apache.commons.lang3.tuple.Pair;

public class MetricUtils {

  /**
   * Runs / processes the given supplier and returns the result of the supplier and the duration the operation takes.
   * 
   * @param <T> The return type (if no return, return type is {@link Void})
   * @param task The task to run and measure
   * @return Pair in format (Result, Duration)
   */
  public static <T> Pair<T, Duration> runAndMeasure(Supplier<T> task) {
    // Starts timing right before the task, so only the supplier's own work is measured.
    StopWatch stopWatch = StopWatch.createStarted();

    T taskResult = task.get();

    // Stopped before building the result; a thrown exception skips the return entirely.
    stopWatch.stop();

    return Pair.of(taskResult, stopWatch.getDuration());
  }
}
