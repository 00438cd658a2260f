package com.rentevan;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoringFlowTest {
	@Rule
	public PortalServer portal = new PortalServer();

	@After
	public void tearDown() throws Exception {
		TestSupport.forgetDatabase();
	}

	@Test
	public void reachesScoring() {
		ScoringEngineActivity scoring = TestSupport.startScoring();
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineBallByBallFragment);
	}
}
