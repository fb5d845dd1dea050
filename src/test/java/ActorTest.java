import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

//The trig tables and the ball's motion that the match rests on
public class ActorTest
{
	@BeforeClass
	public static void loadTables() throws Exception
	{
		Phone.boot();
	}

	@Test
	public void directionsMapToEightSectorsWithUpAsZero()
	{
		Actor a = new Actor(6, 6);
		assertEquals(2, a.directionFromTo(5, 10, 10, 11, 10));
		assertEquals(0, a.directionFromTo(5, 10, 10, 10, 9));
		assertEquals(4, a.directionFromTo(5, 10, 10, 10, 11));
		assertEquals(6, a.directionFromTo(5, 10, 10, 9, 10));
		assertEquals(3, a.directionFromTo(5, 10, 10, 20, 20));
		assertEquals(7, a.directionFromTo(5, 10, 10, 0, 0));
		//No movement keeps the facing
		assertEquals(5, a.directionFromTo(5, 10, 10, 10, 10));
	}

	@Test
	public void sineAndCosineFollowTheQuadrants()
	{
		assertEquals(0, Actor.sine(0));
		assertTrue(Actor.sine(64) > 1000);
		assertTrue(Actor.sine(192) < -1000);
		assertTrue(Actor.cosine(128) < -1000);
		assertEquals(Actor.sine(32), Actor.cosine(32));
		assertEquals(Actor.sine(-64), Actor.sine(192));
		//Arctangent: 256 units a turn, 64 straight down the screen
		assertEquals(0, Actor.arcTangent(0, 5));
		assertEquals(32, Actor.arcTangent(5, 5));
		assertEquals(128, Actor.arcTangent(0, -5));
		assertEquals(224, Actor.arcTangent(-5, 5));
	}

	@Test
	public void steeringMovesTheBallAtItsPower()
	{
		Actor ball = new Actor(6, 6);
		ball.setPosition(50, 50);
		ball.steerTowards(150, 50, 1024, 0);
		assertEquals(1024, ball.velX);
		assertEquals(0, ball.velY);

		//Power is capped at 1536; straight down is the last table step, a little off the vertical
		ball.steerTowards(50, 150, 5000, 0);
		assertTrue(ball.velX > 0 && ball.velX < 64);
		assertTrue(Math.abs(ball.velY - 1536) < 8);
	}

	@Test
	public void aKickIsCappedAndFrictionStopsTheBall()
	{
		Actor ball = new Actor(6, 6);
		ball.setPosition(90, 120);
		ball.kick(4, 4000, 100);
		assertEquals(1280, ball.velY);
		assertEquals(100, ball.velX);

		ball.update();
		assertEquals(125, ball.y);
		assertEquals(1280 - 36, ball.velY);
		assertEquals(4, ball.facing);

		for (int i = 0; i < 100; ++i)
			ball.update();
		assertEquals(0, ball.velX);
		assertEquals(0, ball.velY);
		//The ball rolled the sum of its slowing speeds
		assertTrue(ball.y > 200 && ball.y < 220);
	}
}
