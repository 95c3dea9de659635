package com.lordatra.smi.banalytics;

import com.lordatra.smi.info.EventReporter;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public final class StatsCollector extends Thread {

	private BlockingQueue<Event> queue = new ArrayBlockingQueue<Event>(queueCapacity);

	private long sumC = 0;
	private int count = 0;
	private long sumB = 0;
	private long minB = Long.MAX_VALUE;
	private long maxB = 0;
	private long minC = Long.MAX_VALUE;
	private long maxC = 0;

	private long sumA = 0;
	private long minA = Long.MAX_VALUE;
	private long maxA = 0;

	private long gaugeA = 0;
	private long gaugeB = 0;
	private long gaugeC = 0;
	private long gaugeD = 0;



	final class Event {
		int type;
		long value = 0;
		private Event(int type, long value) {
			this.type = type;
			this.value = value;
		}
	}

	static final class EventType {
		public static final int COUNT = 1;
		public static final int DURATION_A = 2;
		public static final int DURATION_B = 3;
		public static final int DURATION_C = 4;
		public static final int GAUGE_A = 5;
		public static final int GAUGE_B = 6;
		public static final int GAUGE_C = 7;
		public static final int GAUGE_D = 8;
	}

	private static volatile StatsCollector instance = null;
	private static Integer instanceLock = 0;
	private static Integer statsLock = 0;
	private static int queueCapacity = 0x800;

	public static StatsCollector getInstance() {
		StatsCollector ins = instance;
		if(null == ins) {
			synchronized(instanceLock) {
				ins = instance;
				if(null == ins) {
					ins = new StatsCollector();
					ins.start();
					instance = ins;
				}
			}
		}
		return ins;
	}

	/**
	 * Consumer loop
	 */
	@Override
	public final void run() {
		while(true) {
			try {
				process(queue.take());
			} catch (InterruptedException ie) {
				break;
			}
		}
	}

	private void process(Event event) {
		switch( event.type ) {
			case EventType.COUNT:
				synchronized(statsLock) {
					count++;
				}
				return;
			case EventType.DURATION_A:
				long duration_a = event.value;
				synchronized(statsLock) {
					minA = ( duration_a < minA ) ? duration_a : minA;
					maxA = ( duration_a > maxA ) ? duration_a : maxA;
					sumA += duration_a;
					if (sumA > duration_a) {
						sumA /= 2;
					}
				}
				return;

			case EventType.DURATION_B:
				long duration_b = event.value;
				synchronized(statsLock) {
					minB = ( duration_b < minB ) ? duration_b : minB;
					maxB = ( duration_b > maxB ) ? duration_b : maxB;
					sumB += duration_b;
					if (sumB > duration_b) {
						sumB /= 2;
					}
				}
				return;

			case EventType.DURATION_C:
				long duration_c = event.value;
				synchronized(statsLock) {
					minC = ( duration_c < minC ) ? duration_c : minC;
					maxC = ( duration_c > maxC ) ? duration_c : maxC;
					sumC += duration_c;
					if (sumC > duration_c) {
						sumC /= 2;
					}
				}
				return;
			case EventType.GAUGE_A:
				long gauge_a = event.value;
				synchronized(statsLock) {
					gaugeA = gauge_a;
				}
				return;
			case EventType.GAUGE_B:
				long gauge_b = event.value;
				synchronized(statsLock) {
					gaugeB = gauge_b;
				}
				return;
			case EventType.GAUGE_C:
				long gauge_c = event.value;
				synchronized(statsLock) {
					gaugeC = gauge_c;
				}
				return;
			case EventType.GAUGE_D:
				long gauge_d = event.value;
				synchronized(statsLock) {
					gaugeD = gauge_d;
				}
				return;
		}
	}

	/**
	 * Producer call from each thread; drops the oldest event when the queue is full.
	 */
	private void enqueue(Event event) {
		if( queueCapacity == queue.size() ) {
			queue.poll();
		}
		try {
			queue.put( event );
		} catch (InterruptedException ie) {
		}
	}

	/**
	 * Records the time a request took, as DURATION_A; negative values are ignored.
	 */
	public final void recordRequestTime(long duration_ms) {
		if(duration_ms < 0) {
			return;
		}
		this.enqueue(new Event(EventType.DURATION_A, duration_ms));
	}

	/**
	 * Records a duration; negative values are ignored.
	 */
	public final void recordDurationB(long duration_ms) {
		if(duration_ms < 0) {
			return;
		}
		this.enqueue(new Event(EventType.DURATION_B, duration_ms));
	}

	public final void recordDurationC(long duration_ms) {
		if(duration_ms < 0) { return; }
		this.enqueue(new Event(EventType.DURATION_C, duration_ms));
	}

	/**
	 * Counter
	 */
	public final void recordCount() {
		this.enqueue(new Event(EventType.COUNT, 1));
	}
	public final void recordGaugeA(long value) {
		this.enqueue(new Event(EventType.GAUGE_A, value));
	}
	public final void recordGaugeB(long value) {
		this.enqueue(new Event(EventType.GAUGE_B, value));
	}
	public final void recordGaugeC(long value) {
		this.enqueue(new Event(EventType.GAUGE_C, value));
	}
	public final void recordGaugeD(long value) {
		this.enqueue(new Event(EventType.GAUGE_D, value));
	}

	public final HashMap<String, String> snapshot() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(
				decodeText('\u0000', 3, 250).intern(),
				EventReporter.lookupAltName(EventReporter.Channel.ONE)
		);
		synchronized(statsLock) {
			if (sumB > 0) {
				map.put(decodeText('\u0000', 11, 253).intern(), Long.toString(sumB));
			}
			if (minB > 0 && minB < Long.MAX_VALUE) {
				map.put(decodeText('\u2056', 11, 264).intern(), Long.toString(minB));
			}
			if (maxB > 0) {
				map.put(decodeText('\u0000', 11, 275).intern(), Long.toString(maxB));
			}		
	
			if (count > 0) {
				map.put(decodeText('\u0000', 14, 286).intern(), Integer.toString(count));
			}

			if (sumC > 0) {
				map.put(decodeText('\u0000', 14, 300).intern(), Long.toString(sumC));
			}
			if (minC > 0 && minC < Long.MAX_VALUE) {
				map.put(decodeText('\u00d1', 14, 314).intern(), Long.toString(minC));
			}
			if (maxC > 0) {
				map.put(decodeText('\uddec', 14, 328).intern(), Long.toString(maxC));
			}
	
			if (gaugeA > 0) {
				map.put(decodeText('\u0000', 10, 342).intern(), Long.toString(gaugeA));
			}
			if (gaugeB > 0) {
				map.put(decodeText('\u491e', 12, 352).intern(), Long.toString(gaugeB));
			}
			if (gaugeC > 0) {
				map.put(decodeText('\uf6bc', 13, 364).intern(), Long.toString(gaugeC));
			}
			if (gaugeD > 0) {
				map.put(decodeText('\u3cf9', 11, 377).intern(), Long.toString(gaugeD));
			}
			sumB = sumC = count = 0;
			minB = minC = Long.MAX_VALUE;
			maxB = maxC = 0;
			gaugeA = gaugeB = gaugeC = gaugeD = 0;
		}
		return map;
	}

	private static char[] keyTable = new char[] {};
	private static long keySeed = 5832394041318321184L;

	// XOR-decodes a run of characters from keyTable
	private static String decodeText(char key, int length, int index) {
		char[] s = new char[length];
		for (int i = 0; i < length; i++) {
			s[i] = (char) (keyTable[index + i] ^ i * keySeed ^ key);
		}
		return new String(s);
	}
}
