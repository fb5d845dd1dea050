/**
 * Drives one unit of a ten-a-side team, either under computer control through update() or under
 * user control through interact(). Both methods dispatch on the inherited state code and then
 * apply the shared tail: add velocity to the 8.8 fixed-point position, reset tick when the state
 * changed, and turn facing toward the movement. setup() must run first, because it binds
 * teammates, opponents, speed and the start position. evaluate() scores the unit's spot and fills
 * nearest plus the four directional pass slots that interact() reads. pickTarget() and
 * scoreNeighbours() compare priority values to decide whether the holder passes.
 */
public final class Unit extends Actor {

	/**
	 * Shared actor this unit chases, holds and sends away; its holder field records which unit
	 * currently has it.
	 */
	public Actor   target;
	/**
	 * Velocity magnitude in 1/256 pixel per update, because update() adds velX to fixedX and then
	 * shifts right by 8.
	 */
	public int          speed;
	public int         side;
	/**
	 * Slot in the teammates arrays, 0..9; it staggers aim() and selects the set-piece roles 2, 5,
	 * 8 and 9.
	 */
	public int        index;
	public Unit        receiver;
	public Unit      nearest;
	/**
	 * Directional pass slots, filled by evaluate() only for home-team units and read by interact()
	 * according to facing.
	 */
	public Unit   leftTarget;
	public Unit  rightTarget;
	public Unit     upTarget;
	public Unit   downTarget;
	public int        score;
	public boolean  arrived;
	public int     priority;
	/**
	 * Destination coordinates for movement, with V along x and R along y, recomputed by aim(),
	 * state 4 and the set-piece states.
	 */
	public int      targetV;
	public int      targetR;
	/**
	 * Formation spot given for the side other than game.currentSide; the matching side mirrors it
	 * as 180 - baseV and 240 - baseR.
	 */
	public int        baseV;
	public int        baseR;
	/**
	 * Receiver that interact() chose from the facing direction, falling back to nearest.
	 */
	public Unit currentTarget;

	public Unit( Game game , int index , Actor target ) {
		super( 12 , 12 );
		this.index = index;
		this.game  = game;
		this.target = target;
	}

	/**
	 * Starts in state 4, so update() walks the unit to its formation spot. Side 0 gets a base
	 * speed of 288 and other sides 256, plus 26 per pace point; for example pace 2 on side 0 gives
	 * 340, about 1.33 px per update.
	 */
	public final void setup( int baseV , int baseR , int side ) {
		state = 4;
		arrived = false;
		if ( side == 0 ) {
			teammates  = game.homePlayers;
			opponents  = game.awayPlayers;
			speed      = 288 + ( pace * 26 );
		} else {
			teammates  = game.awayPlayers;
			opponents  = game.homePlayers;
			speed      = 256 + ( pace * 26 );
		}
		this.baseV = baseV;
		this.baseR = baseR;
		this.side   = side;
		// Units of game.currentSide line up one height above the midline y=120, the others one
		// height below it; x spaces them by width, so index 0 sits at width and index 9 at
		// 10*width.
		if ( game.currentSide == this.side ) {
			y = 120 - height;
		} else {
			y = 120 + height;
		}
		x = ( index + 1 ) * width;
		// positions are kept in 8.8 fixed point
		fixedX = x << 8;
		fixedY = y << 8;
	}

	/**
	 * Sums 1000, forward progress (up to 3000 over 240 px), minus distance to this.target (1000
	 * per 240 px), a free-space term and noise. For example forward 120 gives 1500, distance 48
	 * gives -200, free space 96 outside state 1 gives 600, for a total of 2900 plus noise. Each
	 * call also rewrites nearest and the four directional slots.
	 */
	public final int evaluate( Unit target ) {
		int forward;
		// Forward is measured toward y=0 when side equals game.currentSide and toward y=240
		// otherwise, so it equals 240 - distanceToEdge().
		if ( game.currentSide == side ) {
			forward = 240 - y;
		} else {
			forward = y;
		}
		int score = (1000) + ( ( forward * 3000 ) / 240 ) + ( ( -game.distance( this , this.target ) * 1000 ) / 240 );
		// The loop also folds in opponents[0] capped at 96, so freeSpace always ends at 96 or
		// less.
		int freeSpace = game.distance( opponents[ 0 ] , this );
		int nearestDistance;
		// A distance of zero is treated as 10000, so any teammate at a nonzero distance replaces
		// teammates[0] as nearest.
		if ( ( nearestDistance = game.distance( teammates[ 0 ] , this ) ) == 0 ) {
			nearestDistance = 10000;
		}
		int angle = game.angleBetween( this , teammates[ 0 ] );
		nearest      = teammates[ 0 ];
		leftTarget   = null;
		rightTarget  = null;
		upTarget     = null;
		downTarget   = null;
		// The byte casts wrap angles into -128..127, so they compare against -64 and 64 in that
		// range. Each slot starts at the angle to teammates[0], so a candidate must be strictly
		// closer to the slot's direction.
		byte leftAngle  = (byte) angle;
		byte rightAngle = (byte) angle;
		byte upAngle    = (byte) angle;
		byte downAngle  = (byte) angle;
		// Both arrays must hold at least ten units.
		for ( int index = 0 ; index < 10 ; ++ index ) {
			int opponentDistance;
			if ( ( opponentDistance = game.distance( opponents[ index ] , this ) ) > 96 ) {
				opponentDistance = 96;
			}
			freeSpace = Math.min( opponentDistance , freeSpace );
			int teammateDistance;
			// Zero distance skips this unit itself and any teammate standing on the same spot.
			if ( ( teammateDistance = game.distance( teammates[ index ] , this ) ) != 0 ) {
				if ( teammateDistance < nearestDistance ) {
					nearestDistance = teammateDistance;
					nearest         = teammates[ index ];
				}
			}
			byte otherAngle = (byte) game.angleBetween( teammates[ index ] , this );
			// Away units never fill the four slots, so they stay null for them.
			if ( teammates == game.homePlayers ) {
				if ( teammates[ index ] != this ) {
					// This gate tests teammateDistance, the distance to this teammate.
					if ( teammateDistance < 72 ) {
						if ( Math.abs( otherAngle - -64 ) < Math.abs( leftAngle - -64 ) ) {
							leftAngle = otherAngle;
							leftTarget   = teammates[ index ];
						}
						if ( Math.abs( otherAngle - 64 ) < Math.abs( rightAngle - 64 ) ) {
							rightAngle = otherAngle;
							rightTarget   = teammates[ index ];
						}
						if ( Math.abs( otherAngle - game.upAngle ) < Math.abs( upAngle - game.upAngle ) ) {
							upAngle = otherAngle;
							upTarget   = teammates[ index ];
						}
						if ( Math.abs( otherAngle - game.downAngle ) < Math.abs( downAngle - game.downAngle ) ) {
							downAngle = otherAngle;
							downTarget   = teammates[ index ];
						}
					}
					if ( leftTarget == teammates[ 0 ] ) {
						leftTarget = rightTarget;
					}
				}
			}
		}
		int distanceScore;
		// While holding (state 1), free space earns 1000/240, about 4.2 per px; otherwise it earns
		// 3000/480, 6.25 per px. For example, 96 px yields 400 versus 600.
		if ( state == 1 ) {
			distanceScore = ( freeSpace * 1000 ) / 240;
		} else {
			distanceScore = ( freeSpace * 3000 ) / 480;
		}
		// Java's % keeps the sign of nextInt(), so the noise ranges over -299..299.
		score = score + distanceScore + ( Game.random.nextInt() % 300 );
		return score;
	}

	public final void aim() {
		// Targets are recomputed only on the tick where tick%4 equals index/3: indices 0-2 on 0,
		// 3-5 on 1, 6-8 on 2 and 9 on 3. On other ticks the unit keeps steering to the last
		// targets.
		if ( tick % 4 == ( index / 3 ) ) {
			int bonus = 0;
			// When this team holds the target, the depth multiplier rises from 160% to 232% of
			// baseR.
			if ( teammates == game.ballTeam ) {
				bonus = 72;
			}
			int targetY = target.y;
			// A Player holding the target makes depth use the fixed row 90 instead of target.y.
			if ( ( ( target.holder != null ) && ( target.holder instanceof Player ) ) ) {
				targetY = 90;
			}
			if ( game.currentSide == side ) {
				// Shifts the column by a quarter of the target's offset from x=90; for example,
				// target.x 130 adds 10.
				targetV = 180 - baseV + ( ( target.x - 90 ) >> 2 );
				int depthFactor;
				// Depth factor is 1.5 × distance from targetY to the far edge, clamped to 50..120,
				// so the zero check is overtaken by the floor. For example, targetY 180 gives 90,
				// and baseR 60 gives 96*90/120 = 72, so targetR = 168.
				if ( ( depthFactor = ( ( 240 - targetY ) * 3 ) / 2 ) == 0 ) {
					depthFactor = 1;
				}
				if ( depthFactor > 120 ) {
					depthFactor = 120;
				}
				if ( depthFactor < 50 ) {
					depthFactor = 50;
				}
				targetR = 240 - ( ( baseR * ( 160 + bonus ) ) / 100 ) * depthFactor / 120;
			} else {
				targetV = baseV + ( ( target.x - 90 ) >> 2 );
				int depthFactor;
				if ( ( depthFactor = ( targetY * 3 ) / 2 ) == 0 ) {
					depthFactor = 1;
				}
				if ( depthFactor > 120 ) {
					depthFactor = 120;
				}
				if ( depthFactor < 50 ) {
					depthFactor = 50;
				}
				targetR = ( ( baseR * ( 160 + bonus ) ) / 100 ) * depthFactor / 120;
			}
			// Keeps the column at least halfWidth inside both the 0 and 180 edges.
			targetV = Math.max( halfWidth , targetV );
			targetV = Math.min( 180 - halfWidth , targetV );
		}
		// Variance is -2..2, so the stopping band around a target varies between 2 and 6 px per
		// call.
		int variance = Game.random.nextInt() % 3;
		if ( Math.abs( x - targetV ) > ( 4 + variance ) ) {
			if ( x > targetV ) {
				velX = -speed;
			} else if ( x < targetV ) {
				velX = speed;
			}
		} else {
			velX = 0;
		}
		if ( Math.abs( y - targetR ) > ( 4 + variance ) ) {
			if ( y > targetR ) {
				velY = -speed;
			} else if ( y < targetR ) {
				velY = speed;
			}
		} else {
			velY = 0;
		}
		dampen();
	}

	public final void update() {
		int prevX        = x;
		int prevY        = y;
		int prevState    = state;
		switch ( state ) {
			case    0: {
							aim();
							break;
			}
			case    1: {
							if ( game.passRequested ) {
								// A pass request is consumed once and always goes to teammates[8].
								target.pursue( teammates[ 8 ] , 1280 , 0 );
								game.passRequested = false;
								break;
							}
							// Drifting more than width away from the target drops possession back
							// to state 0.
							if ( game.distance( this , target ) > width ) {
								state = 0;
								break;
							}
							target.holder = this;

							// Places the target next to the unit on the side the facing angle
							// sets; facing counts eighths of a turn, and (facing+2)*32 converts it
							// to a 256-step angle.
							target.setPosition(  x - ( Actor.cosine( ( facing +2 ) * 32 ) >> 8 ) , 
                                         y - ( Actor.sine( ( facing +2 ) * 32 ) >> 8 ) );

							receiver = pickTarget( teammates );
							// Score starts at the unit's priority, is replaced every fourth tick
							// by scoreNeighbours(), and gains 200 within 60 px of the edge, which
							// makes a pass less likely there.
							score = priority;

							if ( tick % 4 == 0 ) {
								score = scoreNeighbours();
							}
							if ( distanceToEdge() < 60 ) {
								score += ( 200 );
							}
							// Passes only when the receiver's priority beats this score. Pass
							// speed grows 18 per px of distance, and a higher passing value lowers
							// the last argument.
							if ( ( receiver != null ) && ( score < receiver.priority ) ) {
								facing = headingTo( receiver.x , receiver.y );
								target.pursue( receiver , 256 + game.distance( receiver , this ) * 18 , 20 - ( passing * 2 ) );
								receiver.stun( 6 , 0 );
							} else if ( ( ( Game.random.nextInt() % 256 ) > ( 128 - ( shooting * 4 ) ) ) && ( distanceToEdge() < 60 ) ) {
								if ( game.currentSide == side ) {
									target.steerTowards( game.goalX ,     0 ,  768 + ( shooting * 90 ) , 0 );
									facing = 0;
								} else {
									target.steerTowards( game.goalX ,   240 ,  768 + ( shooting * 90 ) , 0 );
									facing = 4;
								}
							}
							break;
			}
			case    2: {
							// Every third tick velocity is rebuilt per axis, with a 2 px dead zone
							// around the target.
							if ( tick % 3 == 0 ) {
								velX = 0;
								velY = 0;
								if ( target.x < ( x - 2 ) ) {
									velX = -speed;
								}
								if ( target.x > ( x + 2 ) ) {
									velX = speed;
								}
								if ( target.y < ( y - 2 ) ) {
									velY = -speed;
								}
								if ( target.y > ( y + 2 ) ) {
									velY = speed;
								}
								dampen();
							}
							// A free target within 4 px is picked up.
							if ( ( game.distance( this , target ) <=  4 ) && ( target.holder == null ) ) {
								engage();
								break;
							}
							// An opposing holder within two widths is lunged at when the roll
							// beats 128 - 4*tackling.
							if ( ( ( game.distance( this , target ) <= width * 2 ) && ( target.holder != null ) ) && ( target.holder.teammates == opponents ) && ( ( Game.random.nextInt() % 256 ) > ( 128 - ( tackling * 4 ) ) ) ) {
								lunge();
							}
							break;
			}
			case    3: {
							// Motion freezes for the last three ticks of the timer; the unit
							// returns to state 0 once timer reaches 0.
							if ( timer <= 3 ) {
								velX = 0;
								velY = 0;
							}
							if ( --timer <= 0 ) {
								state = 0;
							}
							break;
			}
			case    4: {
							velX = 0;
							velY = 0;
							// A unit still left of x=0 only moves right at 768 until it enters the
							// field.
							if ( x < 0 ) {
								velX = 768;
								break;
							}
							if ( game.currentSide == side ) {
								targetV = 180 - baseV;
								targetR = 240 - baseR;
							} else {
								targetV = baseV;
								targetR = ( baseR );
							}
							// On the team in possession, index 9 heads to the centre spot (90,120)
							// and index 8 to the midline; index 8 shifts two widths right if it
							// would come within width of the centre.
							if ( ( game.ballTeam == teammates ) && ( ( index == 8 ) || ( index == 9 ) ) ) {
								targetR = 120;
								if ( index == 9 ) {
									targetV = 90;
								}
								if ( ( index == 8 ) && ( Math.abs( targetV - 90 ) < width ) ) {
									targetV += ( width * 2 );
								}
							}
							if ( x > ( targetV + 2 ) ) {
								velX = -768;
							}
							if ( x < ( targetV - 2 ) ) {
								velX = 768;
							}
							if ( y > ( targetR + 2 ) ) {
								velY = -768;
							}
							if ( y < ( targetR - 2 ) ) {
								velY = 768;
							}
							// Arrival needs both axes within 2 px; the tail then fixes facing
							// toward the goal row.
							if ( ( Math.abs( targetV - x ) < 3 ) && ( Math.abs( targetR - y ) < 3 ) ) {
								arrived = true;
							}
							break;
			}
			case    5: {
	        	// tick > 0 blocks a win on the first update after lunge(), because the state
	        	// change resets tick. The roll must beat 182 - 6*tackling.
	        	if ( ( game.distance( this , target ) <= width ) && ( tick > 0 ) && ( ( Game.random.nextInt() % 256 ) > ( 182 - ( tackling * 6 ) ) ) ) {
	                if ( target.holder != null ) {
	                    if ( target.holder != this ) {
	                        target.holder.stun( 10 , 1 );
	                        target.holder.velX = 0;
	                        target.holder.velY = 0;
	                    }
	                }
	                engage();
	            }
	            if (target.holder == this) {
											target.setPosition(  x - ( Actor.cosine( ( facing +2 ) * 32 ) >> 8 ) , 
														 y - ( Actor.sine( ( facing +2 ) * 32 ) >> 8 ) );
	            }
							// Restores state 5 even after a successful engage(), so the unit only
							// switches to state 1 once timer runs out.
							state = 5;
							if ( --timer <= 0 ) {
								if ( target.holder == this ) {
									state = 1;
									break;
								}
								// A lunge that ends without the target ends in stun(7, 3).
								stun( 7 , 3 );
							}
							break;
			}
			case    6: {
							aim();
							// In the team with possession, only index 2 walks to 4 px beside the
							// target; once both velocities are zero it snaps there, enters state 7
							// and registers as game.shooter.
							if ( ( teammates == game.ballTeam ) && ( index == 2 ) ) {
								targetV   = ( target.x <= 0 ) ? target.x - 4 : target.x + 4;
								targetR   = ( target.y );
								velX = 0;
								velY = 0;
								if ( x > ( targetV + 3 ) ) {
									velX = -768;
								}
								if ( x < ( targetV - 3 ) ) {
									velX = 768;
								}
								if ( y > ( targetR + 3 ) ) {
									velY = -768;
								}
								if ( y < ( targetR - 3 ) ) {
									velY = 768;
								}
								if ( ( velX == 0 ) && ( velY == 0 ) ) {
									x      = targetV;
									y      = targetR;
									state  = 7;
									game.shooter = this;
								}
							}
							break;
			}
			case    7: {
							// Sends the target to nearest as left by the last evaluate(), clears
							// possession and stuns the sender.
							facing = headingTo( nearest.x , nearest.y );
							target.pursueAtSpeed( nearest , 256 + game.distance( nearest , this ) * 18 );
							game.setPossession( 0 );
							stun( 6 , 4 );
							break;
			}
			case    8: {
							aim();
							// Same pattern for index 5 at speed 512, leading to state 9.
							if ( ( teammates == game.ballTeam ) && ( index == 5 ) ) {
								targetV = ( target.x );
								targetR = ( target.y );
								velX = 0;
								velY = 0;
								if ( x > ( targetV + 2 ) ) {
									velX = -512;
								}
								if ( x < ( targetV - 2 ) ) {
									velX = 512;
								}
								if ( y > ( targetR + 2 ) ) {
									velY = -512;
								}
								if ( y < ( targetR - 2 ) ) {
									velY = 512;
								}
								dampen();
								if ( ( velX == 0 ) && ( velY == 0 ) ) {
									x     = targetV;
									y     = targetR;
									state = 9;
									game.shooter = this;
								}
							}
							break;
			}
			case    9: {
							// Aims at x=90 on row 34 or 206, whichever lies in the target's half,
							// at speed 4320 with an offset of -7..7.
							int aimY = ( target.y < 120 ) ? 34 : 206;
							facing = headingTo( 90 , aimY );
							target.steerTowards( 90 , aimY , 4320 , ( Game.random.nextInt() % 8 ) );
							game.setPossession( 0 );            
						}
		}
		fixedX += velX;
		fixedY += velY;
		x = fixedX >> 8;
		y = fixedY >> 8;
		if ( prevState != state ) {
			tick = 0;
		}
		if ( ( state == 4 ) && ( arrived ) ) {
			if ( game.currentSide == side ) {
				facing = 0;
			} else {
				facing = 4;
			}
		}
		// States 3 and 7 keep the facing that was set explicitly.
		if ( ( state != 3 ) && ( state != 7 ) ) {
			facing = directionFromTo( facing , prevX , prevY , x , y );
		}
		++tick;
	}

	/**
	 * User-driven counterpart of update(): diffX and diffY are the input direction and button
	 * fires the action. position is adopted only when target is still null.
	 */
	public final void interact( Actor position , int diffX , int diffY , boolean button ) {
		if ( this.target == null ) {
			this.target = position;
		}
		int prevX = x;
		int prevY = y;
		int prevState = state;
		switch ( state ) {
			case 1: {
										if ( game.passRequested ) {
				                Game.screen.vibrate( 50 );
										    this.target.pursue( teammates[ 8 ] , 1280 , 0 );
				                game.passRequested = false;
										    break;
				        }
										// pick the pass receiver from the facing direction
										if ( game.currentSide == side ) {
										    switch( facing ) {
										        case 0:
											        case 1:
											        case 7: {
										           currentTarget = leftTarget; 
										           break;
										        }
											        case 2:
								            case 3: {
										           currentTarget = downTarget; 
										           break;
										        }
											        case 4: { 
										           currentTarget = rightTarget; 
										           break;
										        }
											        case 5:
											        case 6: { 
										           currentTarget = upTarget;
										           break;
										        }
							    		}
				        } else {
							    		switch ( facing ) {
												  case 0: { 
					                   currentTarget = leftTarget; 
					                   break;
												  }
												  case 1:
											    case 2: {
					                   currentTarget = downTarget; 
					                   break;
												  }
												  case 3: {
					                   currentTarget = rightTarget;
					                   break;
												  }
                          case 4: {
					                   currentTarget = rightTarget;
					                   break;
												  }
                          case 5: {
					                   currentTarget = rightTarget;
					                   break;
												  }
                          case 6: {
					                   currentTarget = upTarget;
					                   break;
												  }
											    case 7: {
										       currentTarget = upTarget;
										       break;
										    }
							    	}
				        }
                if ( currentTarget == null ) {
					         currentTarget = nearest;
				        }
										// While holding, the user moves at speed+32 per input
										// step.
										velX = diffX * ( speed + 32 );
										velY = diffY * ( speed + 32 );
										dampen();
										if ( game.distance( this , this.target ) > width ) {
											state = 0;
											break;
										}
										this.target.holder = this;
										
										this.target.setPosition(  x - ( Actor.cosine( ( facing +2 ) * 32 ) >> 8 ) , 
																	    y - ( Actor.sine  ( ( facing +2 ) * 32 ) >> 8 ) );

										if ( ( button ) ) {
										   // Within 60 px of the edge the button shoots at the
										   // goal row for this side; otherwise it passes to
										   // currentTarget at 512 plus 18 per px.
										   if ( distanceToEdge() < 60 ) {
										       if ( game.currentSide == side  ) {
										          Game.screen.vibrate( 50 );
															this.target.steerTowards( game.goalX ,     0 ,  768 + ( shooting * 90 ) , 0 );
									              break;
										       }
								            Game.screen.vibrate( 100 );
															this.target.steerTowards( game.goalX ,   240 ,  768 + ( shooting * 90 ) , 0 );
									            break;    
										   }  
								       Game.screen.vibrate( 50 );
										   this.target.pursue( currentTarget , 512 + game.distance( currentTarget , this ) * 18 , 20 - ( passing * 2 ) );										 
										}
										break;
			}
		case 2: {
										velX = diffX * speed;
										velY = diffY * speed;
										dampen();
										// The user pickup radius is 8 px, wider than the 4 px used
										// in update().
										if ( ( game.distance( this , target ) <=  8 ) && ( target.holder == null ) ) {
											engage();
										}
										if ( button  ) {
										    lunge();
								    }
										break;
			}
		case 3: {
										if ( --timer <= 0 ) {
											state = 0;
										}
										break;
			}
		case 5: {
										// A user lunge needs halfWidth range and a roll above 196
										// - 6*tackling, stuns the holder for 11 ticks, and on
										// timeout falls back to state 2 instead of being stunned.
										if ( ( ( game.distance( this , target ) <= halfWidth ) ) && ( ( Game.random.nextInt() % 256 ) > ( 196 - ( tackling * 6 ) ) ) ) {
										    if ( target.holder != null ) {
										        if ( target.holder != this ) {
										            target.holder.stun( 11 , 1 );
										            target.holder.velX = 0;
										            target.holder.velY = 0;
										        }
										    }
										    engage();
									      Game.screen.vibrate( 75 );
										}
										if ( target.holder == this ) {
										      target.setPosition(  x - ( Actor.cosine( ( facing +2 ) * 32 ) >> 8 ) , 
																							 y - ( Actor.sine( ( facing +2 ) * 32 ) >> 8 ) );
										}
										state = 5;
										if ( --timer <= 0 ) {
											if ( target.holder == this ) {
												state = 1;
												break;
											}
											state = 2;
										}
			}
		}
		fixedX += velX;
		fixedY += velY;
		x = fixedX >> 8;
		y = fixedY >> 8;
		if ( prevState != state ) {
			tick = 0;
		}
		// Only state 3 keeps its facing here.
		if ( state != 3 ) {
			facing = directionFromTo( facing , prevX , prevY , x , y );
		}
		++tick;
	}

	public final void lunge() {
		// Velocity is three quarters of the cosine and sine values ((v>>2)*768>>8), aimed at the
		// target. The timer gives four updates in state 5.
		int angle = Actor.arcTangent( ( target.y - y ) , ( target.x - x ) );
		velX = ( ( ( Actor.cosine( angle ) ) >> 2 ) * 768 ) >> 8;
		velY = ( ( ( Actor.sine( angle ) ) >> 2 ) * 768 ) >> 8;
		timer  = 4; 
		state  = 5;
	}

	/**
	 * Distance from the edge this unit attacks; update() and interact() shoot only when it is
	 * below 60.
	 */
	public final int distanceToEdge() {
		if ( game.currentSide == side ) {
			return y;
		}
		return 240 - y;
	}

	/**
	 * Probes the four one-pixel moves, restoring x and y after each, and sets velocity on each
	 * axis where the probe beats priority. A later probe on the same axis overrides an earlier
	 * one. Each evaluate() carries fresh noise and rewrites nearest and the slots.
	 */
	public final int scoreNeighbours() {
		velX = 0;
		velY = 0;
		++x;
		if ( evaluate( this ) > priority ) {
			velX = speed - 32;
		}
		x -= 2;
		if ( evaluate( this ) > priority ) {
			velX = -speed - 32;
		}
		++x;
		++y;
		if ( evaluate( this ) > priority ) {
			velY = speed - 32;
		}
		y -= 2;
		if ( evaluate( this ) > priority ) {
			velY = -speed - 32;
		}
		++y;
		return evaluate( this );
	}

	public final Unit pickTarget( final Unit[] teammates ) {
		int index = -1;
		// Only units in state 0 with priority above -10000 qualify. If none does, there is no
		// target. The result is read from this.teammates, not the parameter.
		int priority = -10000;
		for ( int outer = 0 ; outer < 10 ;  ++outer ) {
			// Strict > means the lowest index wins a tie. A holder in state 1 never picks itself.
			if ( ( teammates[ outer ].state == 0 ) && ( teammates[ outer ].priority > priority ) ) {
				priority = teammates[ outer ].priority;
				index      = outer;
			}
		}
		return ( index < 0 ) ? null : ( this.teammates[ index ] );
	}

	public final void engage() {
		// Pickup is refused while the current holder is mid-lunge in state 5. Otherwise the target
		// is stopped, its lift cleared, snapped to this unit's fixed position, and possession
		// given to this team.
		if ( ( target.holder == null ) || ( target.holder.state != 5 ) ) {
			state        = 1;
			target.velX  = 0;
			target.velY  = 0;
			target.lift = 0;
			target.fixedX = x << 8;
			target.fixedY = y << 8;
			game.ballTeam = teammates;
			target.holder = this;
		}
	}

	public final int rangeToTarget() {
		// Returns the distance when it is under 48 px, and 10000 as an out-of-range value
		// otherwise.
		if ( game.distance( this , target ) < 48 ) {
			return game.distance( this , target );
		}
		return 10000;
	}
}
