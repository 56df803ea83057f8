/*
 * Runs reachability checks on a fixed thread pool sized by numThreads. startService creates the
 * pool and stopService interrupts it, so ping works only between those calls.
 */
package com.e2e.stingray.core.service.icmp;

import com.e2e.stingray.core.service.service.AbstractManagedService;

import java.net.InetAddress;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pings addresses on a pool of its own threads.
 */
public class IcmpPingService extends AbstractManagedService {
    private final String name;
    private final int numThreads;
    private ExecutorService executor;

    public IcmpPingService(String name, int numThreads) {
        this.name = name;
        this.numThreads = numThreads;
    }

    @Override
    public void startService() {
        // Every pool thread gets the same name, such as "icmp-ping-x" for name "x".
        executor = Executors.newFixedThreadPool(numThreads, r -> new Thread(r, "icmp-ping-" + name));
    }

    @Override
    public void stopService() {
        // shutdownNow interrupts running checks, so a ping waiting in get then fails.
        executor.shutdownNow();
    }

    /**
     * True when the address answers within timeout milliseconds.
     */
    public boolean ping(InetAddress address, int timeout) throws InterruptedException, ExecutionException {
        // The caller blocks until the check finishes; an exception thrown by isReachable arrives
        // as an ExecutionException.
        return executor.submit(() -> address.isReachable(timeout)).get();
    }
}
