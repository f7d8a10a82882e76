package com.nordalia.amt.battle;

/**
 * Kinds of tile in a stage grid. None marks an empty cell. TileTextureAssigner skips None cells,
 * and TileRenderer clears their texture once their weight expires.
 */
public enum TileType {
	
	None, //     Empty tile
	
	// Corners
	CornerLT, // top-left
	CornerRT, // top-right
	CornerLD, // bottom-left
	CornerRD, // bottom-right
	
	// Inner corners
	InnerLT, // top-left
	InnerRT, // top-right
	InnerLD, // bottom-left
	InnerRD, // bottom-right
	
	Center, //   Center
	
	Top, //      Top
	Bottom, //   Bottom
	
	Left, //     Left
	Right, //    Right
	
	// H variants of the corners
	CornerLTH, // top-left
	CornerRTH, // top-right
	CornerLDH, // bottom-left
	CornerRDH, // bottom-right
	
	// H variants of the inner corners
	InnerLTH, // top-left
	InnerRTH, // top-right
	InnerLDH, // bottom-left
	InnerRDH, // bottom-right
	
	CenterH, //  Center
	
	TopH, //     Top
	BottomH, //  Bottom
	
	LeftH, //    Left
	RightH, //   Right
	
	/**
	 * Only the bricks up to BrickSlide, Stone0-2, PipeVert and PipeHorz get a fixed region. Every
	 * other non-empty kind gets a random decorated region.
	 */
	BrickNormal,
	BrickQuest,
	BrickEmpty,
	BrickSlide,
	
	PipeUp,
	PipeDown,
	
	BridgeLeft,
	BridgeRight, 
	BridgeCenter, 
	BrickIce,
	
	Stone0,
	Stone1,
	Stone2,
	
	PipeVert,
	PipeHorz,

	CoinSpaw,
	
	EnemySpaw,
	
	FireBallSpaw,
	IceSpaw,
	

}
