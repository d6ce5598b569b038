package com.zalsaza.mediafilters;

import com.zalsaza.api.common.SampleType;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Samples handed from one stage to the next: the consumer (output callback) is told of each new
 * sample, the producer (input callback) is asked for more when the queue runs empty.
 */
public class MediaBufferQueue<T> {
    public interface InputCallback {
        void getMediaSample(SampleType type);
    }

    public interface OutputCallback<T> {
        void outputMediaSample(T sample);
    }

    private final ConcurrentLinkedQueue<T> queue = new ConcurrentLinkedQueue<>();
    private final SampleType type;
    private InputCallback inputCallback;
    private OutputCallback<T> outputCallback;

    public MediaBufferQueue(SampleType type) {
        this.type = type;
    }

    public void setInputCallback(InputCallback callback) {
        inputCallback = callback;
    }

    public void setOutputCallback(OutputCallback<T> callback) {
        outputCallback = callback;
    }

    public void add(T sample) {
        queue.add(sample);
        if (outputCallback != null) outputCallback.outputMediaSample(sample);
    }

    public T peek() {
        return queue.peek();
    }

    public T remove() {
        T sample = queue.poll();
        if (queue.isEmpty() && inputCallback != null) inputCallback.getMediaSample(type);
        return sample;
    }
}
